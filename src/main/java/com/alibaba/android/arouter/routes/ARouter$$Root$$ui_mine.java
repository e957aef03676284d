/*
 * Maps two route groups, "mine" and "mine_module", each to its own loader class;
 * "/mine_module/initialize/index" falls under the second.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$ui_mine implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("mine", ARouter$$Group$$mine.class);
    routes.put("mine_module", ARouter$$Group$$mine_module.class);
  }
}
