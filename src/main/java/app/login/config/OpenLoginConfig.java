/*
 * Reads the login endpoints once, when the class is first initialized, from a properties resource
 * on the classpath. Each key falls back to a built-in default when it is missing, or when the
 * resource is absent or fails to load. The nested interfaces build their URLs from these fields,
 * so they always use the loaded values.
 */
package app.login.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class OpenLoginConfig {

    public static final String scheme;

    public static final String host;

    public static final String authRoot;

    static {
        InputStream in = null;
        Properties properties = new Properties();
        try {
            in = OpenLoginConfig.class.getResourceAsStream("/assets/configs/openLogin.properties");
            // getResourceAsStream returns null when the resource is absent, so loading is skipped
            // and the defaults below apply.
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        scheme = properties.getProperty("scheme","exampleapp");
        host = properties.getProperty("host","app.example");
        authRoot = properties.getProperty("authRoot", "https://web.app.example/h5/");
    }


    public interface MixUrls {
        String mixWebUrl = scheme + "://" + host + "/mix/web";
    }


    public interface QrCodeUrls {
        String qrcodeUrl = authRoot + "qrcode.html";
        String authorizeUrl = authRoot + "authorize.html";
    }
}
