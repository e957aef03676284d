/*
 * Maps the route group "push_module" to ARouter$$Group$$push_module, whose loadInto supplies that
 * group's routes when the group is needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$service_push implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("push_module", ARouter$$Group$$push_module.class);
  }
}
