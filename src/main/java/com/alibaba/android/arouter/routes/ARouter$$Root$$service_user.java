/*
 * Maps two route groups, "user" and "user_module", each to its own loader class, so paths starting
 * "/user" or "/user_module" resolve separately.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$service_user implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("user", ARouter$$Group$$user.class);
    routes.put("user_module", ARouter$$Group$$user_module.class);
  }
}
