/*
 * Loads a JSON config into the given class. It prefers a file of that name under the config
 * directory and falls back to a bundled asset when the file is absent or cannot be opened.
 * Subclasses call getDefaultConfig with their class and file name. The method returns null when
 * Gson's syntax or IO exception is thrown, so callers must handle null.
 */
package cn.valmeno.xrb.board.service.config;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.configs.ConfigLoader;
import cn.valmeno.xrb.base.service.configs.ConfigPaths;
import cn.valmeno.xrb.base.service.utils.JsonUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@Keep
class BaseConfig {

    /**
     * defaultDirName serves both as the file name joined onto ConfigPaths.getConfigDir() and as
     * the asset name, so the two must match.
     */
    protected static <T> T getDefaultConfig(Class<T> config, String defaultDirName) {
        final String dirName = ConfigPaths.getConfigDir() + File.separator + defaultDirName;
        InputStream inputStream = null;
        try {
            File cfg = new File(dirName);
            if (!cfg.exists()) {
                QtLog.logWarn("Load configs assets.");
                inputStream = ConfigLoader.getInstance().openAssetStream(defaultDirName);
            } else {
                try {
                    inputStream = new FileInputStream(cfg);
                } catch (Exception e) {
                    // A file that exists but fails to open falls back to the asset, just as a
                    // missing file does.
                    QtLog.logWarn("Not found config file.");
                    inputStream = ConfigLoader.getInstance().openAssetStream(defaultDirName);
                }
            }

            QtLog.logWarn("Load configs end.");
            // Only JsonSyntaxException and JsonIOException are caught here; either one leads to
            // the null return at the end.
            return JsonUtils.fromJsonReader(new InputStreamReader(inputStream), config);
        } catch (JsonSyntaxException | JsonIOException e) {
            e.printStackTrace();
            QtLog.logTrace("Load configs error,msg:" + e.getMessage());
        } finally {
            // Closing in finally releases the stream after both success and parse failure; a
            // failed close is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
