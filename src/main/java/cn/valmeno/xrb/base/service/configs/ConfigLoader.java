package cn.valmeno.xrb.base.service.configs;

import android.content.Context;

import cn.valmeno.xrb.base.service.utils.QtLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads the app's configuration files: the bundled asset, overridden key by key by a file of the
 * same name under {@link ConfigPaths#getConfigDir()}.
 */
public class ConfigLoader {

    private static final ConfigLoader INSTANCE = new ConfigLoader();

    private Context context;

    public static ConfigLoader getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * path is relative to the assets, e.g. "configs/net.properties"; the override file is looked
     * up by its file name in the config dir.
     */
    public Properties loadProperties(String path) {
        Properties properties = new Properties();
        if (context != null) {
            try (InputStream in = openAssetStream(path)) {
                properties.load(in);
            } catch (IOException | UncheckedIOException e) {
                QtLog.logWarn("No bundled config " + path + ": " + e.getMessage());
            }
        }
        File override = new File(ConfigPaths.getConfigDir(), new File(path).getName());
        if (override.isFile()) {
            try (InputStream in = new FileInputStream(override)) {
                properties.load(in);
            } catch (IOException e) {
                QtLog.logWarn("Config override " + override + " unreadable: " + e.getMessage());
            }
        }
        return properties;
    }

    public InputStream openAssetStream(String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
