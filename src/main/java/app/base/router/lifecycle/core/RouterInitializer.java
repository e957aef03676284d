/*
 * Registers ARouter's generated route tables by hand, then starts ARouter. findTables looks up
 * each class-path location of the routes package and lists its class files from a directory or a
 * jar. It keeps those that start with a table prefix and returns their class names sorted. init
 * constructs each table with its no-argument constructor and hands it to RouteTables before
 * calling ARouter.init.
 */
package app.base.router.lifecycle.core;

import android.app.Application;

import cn.valmeno.xrb.base.service.utils.QtLog;

import com.alibaba.android.arouter.core.RouteTables;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

/**
 * Sets ARouter up. ARouter finds its generated route tables by scanning the APK's dex files;
 * where the app runs from a JVM class path (no dex), this registers the tables of the routes
 * package found on the class path first, then initialises ARouter.
 */
final class RouterInitializer {

    private static final String ROUTES = "com/alibaba/android/arouter/routes";
    /**
     * Root, provider and interceptor tables; a file that matches none of these prefixes is
     * skipped.
     */
    private static final String[] TABLE_PREFIXES = {"ARouter$$Root$$", "ARouter$$Providers$$", "ARouter$$Interceptors$$"};

    private RouterInitializer() {
    }

    static void init(Application application) {
        for (String name : findTables()) {
            try {
                // A table that fails to load or construct is logged and skipped, and the rest
                // still register.
                RouteTables.register(Class.forName(name).getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                QtLog.logError("Route table " + name + " not registered: " + e);
            }
        }
        // Runs after the loop so the tables are registered before ARouter starts; it also runs
        // when none were found.
        ARouter.init(application);
    }

    private static List<String> findTables() {
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> places = RouterInitializer.class.getClassLoader().getResources(ROUTES);
            for (URL place : Collections.list(places)) {
                List<String> files = new ArrayList<>();
                if ("file".equals(place.getProtocol())) {
                    String[] list = new File(place.toURI()).list();
                    if (list != null) Collections.addAll(files, list);
                } else if ("jar".equals(place.getProtocol())) {
                    for (JarEntry entry : Collections.list(((JarURLConnection) place.openConnection()).getJarFile().entries())) {
                        // Keeps the path below the routes package, e.g.
                        // com/alibaba/android/arouter/routes/ARouter$$Root$$main.class becomes
                        // ARouter$$Root$$main.class.
                        if (entry.getName().startsWith(ROUTES + "/")) files.add(entry.getName().substring(ROUTES.length() + 1));
                    }
                }
                for (String file : files) {
                    for (String prefix : TABLE_PREFIXES) {
                        if (file.startsWith(prefix) && file.endsWith(".class")) {
                            // Drops the 6 characters of ".class" and turns the path into a class
                            // name, e.g. com.alibaba.android.arouter.routes.ARouter$$Root$$main.
                            names.add(ROUTES.replace('/', '.') + "." + file.substring(0, file.length() - 6));
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            QtLog.logError("Route tables not found: " + e);
        }
        // Sorting fixes the registration order whatever the class-path order is; after an I/O or
        // URI error, the names found so far are still returned.
        Collections.sort(names);
        return names;
    }
}
