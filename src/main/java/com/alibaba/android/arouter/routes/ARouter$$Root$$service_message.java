/*
 * Maps two route groups, "message_service" and "msg_service", each to its own loader class, so a
 * path's first segment picks one.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$service_message implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("message_service", ARouter$$Group$$message_service.class);
    routes.put("msg_service", ARouter$$Group$$msg_service.class);
  }
}
