/*
 * Maps three route groups, "login", "login_module" and "login_ui", each to its own loader class,
 * so a path's first segment decides which group's routes load.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$ui_login implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("login", ARouter$$Group$$login.class);
    routes.put("login_module", ARouter$$Group$$login_module.class);
    routes.put("login_ui", ARouter$$Group$$login_ui.class);
  }
}
