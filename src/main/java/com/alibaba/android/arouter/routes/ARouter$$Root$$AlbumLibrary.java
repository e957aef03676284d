/*
 * Maps the route group "album" to the class that loads that group's routes, registering a class
 * rather than the routes themselves.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$AlbumLibrary implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("album", ARouter$$Group$$album.class);
  }
}
