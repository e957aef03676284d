/*
 * Static helpers for locating configuration: loadConfig reads a properties resource under the
 * configs folder through the ConfigLoader singleton, and getConfigDir builds a config path in the
 * data directory from the package name.
 */
package cn.valmeno.xrb.base.service.configs;

import android.app.Application;
import android.os.Environment;

import cn.valmeno.xrb.base.service.AppContext;

import java.io.File;
import java.util.Properties;

public class ConfigPaths {

    public static Properties loadConfig(String prefix){
        return ConfigLoader.getInstance().loadProperties("configs" + File.separator + prefix);
    }

    public static String getPackageName(){
        Application app = AppContext.app;
        if (app != null) {
            return app.getPackageName();
        }
        // Fixed fallback used while AppContext.app is still null.
        return "com.cisdi.banli";
    }

    public static String getConfigDir(){
        return Environment.getDataDirectory()+ File.separator+ "data/" +getPackageName()+ "/config";
    }

}
