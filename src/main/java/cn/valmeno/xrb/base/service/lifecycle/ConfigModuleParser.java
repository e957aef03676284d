/*
 * Reads the application's manifest meta-data and uses reflection to create each class whose entry
 * value equals "ConfigModule". parse returns them in the order the meta-data Bundle yields its
 * keys.
 */
package cn.valmeno.xrb.base.service.lifecycle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the ConfigModules the manifest lists as application meta-data
 * (name = class, value = "ConfigModule") and creates one of each.
 */
public final class ConfigModuleParser {

    private static final String MODULE_VALUE = "ConfigModule";

    private final Context context;

    public ConfigModuleParser(Context context) {
        this.context = context;
    }

    public List<ConfigModule> parse() {
        List<ConfigModule> modules = new ArrayList<>();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    // Entries with any other value, including non-string values, are ignored;
                    // equals is called on the constant, so a null value simply does not match.
                    if (MODULE_VALUE.equals(metaData.get(key))) {
                        // create throws on a bad class, so one broken entry fails the whole parse
                        // instead of being skipped.
                        modules.add(create(key));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Unable to read ConfigModules from the manifest", e);
        }
        return modules;
    }

    private static ConfigModule create(String className) {
        try {
            // Needs an accessible no-argument constructor; if it is missing or inaccessible, the
            // ReflectiveOperationException is rethrown below as IllegalStateException.
            Object module = Class.forName(className).getDeclaredConstructor().newInstance();
            if (!(module instanceof ConfigModule)) {
                throw new IllegalStateException(className + " does not implement ConfigModule");
            }
            return (ConfigModule) module;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create ConfigModule " + className, e);
        }
    }
}
