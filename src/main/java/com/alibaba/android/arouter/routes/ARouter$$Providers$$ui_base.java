/*
 * Registers the error-code service as a provider: its interface's fully qualified name maps to
 * route metadata for ErrorCodeServiceImpl, so the service can be found by type.
 */
package com.alibaba.android.arouter.routes;

import cn.valmeno.xrb.base.ui.service.ErrorCodeServiceImpl;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

public class ARouter$$Providers$$ui_base implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is the interface name, not the path; the group "base_ui" equals the first segment of
    // "/base_ui/error/".
    providers.put("cn.valmeno.xrb.base.service.service.ErrorCodeService", RouteMeta.build(RouteType.PROVIDER, ErrorCodeServiceImpl.class, "/base_ui/error/", "base_ui", null, -1, -2147483648));
  }
}
