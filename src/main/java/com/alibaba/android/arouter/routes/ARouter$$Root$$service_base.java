/*
 * Maps the route group "base_service" to ARouter$$Group$$base_service, whose loadInto supplies
 * that group's routes when the group is needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$service_base implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("base_service", ARouter$$Group$$base_service.class);
  }
}
