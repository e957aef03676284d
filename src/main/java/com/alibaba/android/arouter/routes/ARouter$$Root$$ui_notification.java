/*
 * Maps the route group "notify" to ARouter$$Group$$notify, whose loadInto supplies that group's
 * routes when the group is needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$ui_notification implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("notify", ARouter$$Group$$notify.class);
  }
}
