/*
 * Maps two route groups, "board" and "card", each to its own loader class; a path's first segment,
 * such as "/card", selects ARouter$$Group$$card.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$ui_board implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("board", ARouter$$Group$$board.class);
    routes.put("card", ARouter$$Group$$card.class);
  }
}
