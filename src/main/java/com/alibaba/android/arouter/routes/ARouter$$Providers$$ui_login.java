/*
 * Registers the login initialize service as a provider, mapping its interface's fully qualified
 * name to route metadata for LoginInitializeServiceImpl.
 */
package com.alibaba.android.arouter.routes;

import cn.valmeno.xrb.login.LoginInitializeServiceImpl;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

public class ARouter$$Providers$$ui_login implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The group "login_module" matches the path's first segment; Map.put replaces any earlier
    // entry under the same interface name.
    providers.put("cn.valmeno.xrb.login.sdk.LoginInitializeService", RouteMeta.build(RouteType.PROVIDER, LoginInitializeServiceImpl.class, "/login_module/initialize/index", "login_module", null, -1, -2147483648));
  }
}
