/*
 * Registers the update initialize service as a provider, mapping its interface's fully qualified
 * name to route metadata for UpdateInitializeServiceImpl.
 */
package com.alibaba.android.arouter.routes;

import cn.valmeno.xrb.mine.update.UpdateInitializeServiceImpl;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

public class ARouter$$Providers$$ui_mine implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key's package is a base sdk package, while the path and group are under mine_module;
    // lookup by type uses only the key.
    providers.put("cn.valmeno.xrb.base.sdk.UpdateInitializeService", RouteMeta.build(RouteType.PROVIDER, UpdateInitializeServiceImpl.class, "/mine_module/initialize/index", "mine_module", null, -1, -2147483648));
  }
}
