/*
 * Maps four route group names to their group loader classes, so paths starting "/board_module",
 * "/board_service", "/link" or "/service" resolve to them.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$service_board implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Each key must equal its routes' first path segment; a duplicate key from another root would
    // overwrite the entry.
    routes.put("board_module", ARouter$$Group$$board_module.class);
    routes.put("board_service", ARouter$$Group$$board_service.class);
    routes.put("link", ARouter$$Group$$link.class);
    routes.put("service", ARouter$$Group$$service.class);
  }
}
