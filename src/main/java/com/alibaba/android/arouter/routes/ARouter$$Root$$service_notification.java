/*
 * Maps two route groups, "notice_module" and "notice_service", each to its own loader class; a
 * path's first segment selects which one loads.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$service_notification implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("notice_module", ARouter$$Group$$notice_module.class);
    routes.put("notice_service", ARouter$$Group$$notice_service.class);
  }
}
