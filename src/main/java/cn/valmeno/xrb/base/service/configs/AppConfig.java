package cn.valmeno.xrb.base.service.configs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Properties;

import im.valmeno.xrb.http.HttpConstantsKt;

/**
 * The app's configuration: servers and switches from configs/net.properties, ids and flags from
 * configs/app.properties (a file of the same name in {@link ConfigPaths#getConfigDir()} wins),
 * and, per instance, what the installed package says about itself.
 */
public class AppConfig {

    /** REST base, ending with "/", e.g. http://127.0.0.1:8080/api/ */
    public static String apiServer;
    public static String API_SERVER;
    /** socket.io server, also the web host of shared links and pages */
    public static String socketIo;
    public static String webHost;
    public static String guideVideoAddress;
    public static boolean enabledHttpDns;
    public static boolean HTTP_DNS_ENABLED;
    public static boolean debug;
    public static boolean DEBUG;
    public static boolean enabledDBEncrypt;
    public static boolean enabledStetho;
    public static boolean isEnabledVersionDetail;
    public static boolean aliPayDebug;
    public static String weChatAppId;
    public static String authAppId;
    public static String qinTuiAppId;
    public static String valmeNoPackageName;

    private static String channel;
    private static String deepLinkBase;
    private static volatile AppConfig instance;

    static {
        load();
    }

    /**
     * (Re)reads both files; called at start, after ConfigLoader has its context.
     */
    public static synchronized void load() {
        Properties net = ConfigPaths.loadConfig("net.properties");
        Properties app = ConfigPaths.loadConfig("app.properties");
        apiServer = API_SERVER = net.getProperty("api_server", "");
        socketIo = net.getProperty("socket_io", "");
        webHost = net.getProperty("web_host", socketIo);
        enabledHttpDns = HTTP_DNS_ENABLED = Boolean.parseBoolean(net.getProperty("http_dns_enabled", "false"));
        guideVideoAddress = webHost + app.getProperty("guide_video_path", "");
        debug = DEBUG = Boolean.parseBoolean(app.getProperty("debug", "false"));
        enabledDBEncrypt = Boolean.parseBoolean(app.getProperty("db_encrypt", "false"));
        enabledStetho = Boolean.parseBoolean(app.getProperty("stetho", "false"));
        isEnabledVersionDetail = Boolean.parseBoolean(app.getProperty("version_detail", "false"));
        aliPayDebug = Boolean.parseBoolean(app.getProperty("alipay_debug", "false"));
        weChatAppId = app.getProperty("wechat_app_id", "");
        authAppId = app.getProperty("auth_app_id", "");
        qinTuiAppId = app.getProperty("qintui_app_id", "");
        valmeNoPackageName = app.getProperty("valmeno_package", "");
        channel = app.getProperty("channel", "");
        deepLinkBase = app.getProperty("deeplink_base", "");
        instance = null;
    }

    /** CLIENT header and signature marker: "deviceType;version;" */
    public final String userAgent;
    public final String CLIENT;
    /** base of the app's own deep links (baseUrl + "main" opens the main screen) */
    public final String baseUrl;
    public final String packageName;
    public final String versionName;
    public final int versionCode;
    public final int buildCode;
    private final Context context;

    private AppConfig(Context context) {
        this.context = context.getApplicationContext();
        packageName = context.getPackageName();
        String name = "";
        int code = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            name = info.versionName;
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            // the running package always knows itself
        }
        versionName = name;
        versionCode = code;
        buildCode = code;
        userAgent = CLIENT = HttpConstantsKt.ANDROID_CLIENT;
        baseUrl = deepLinkBase;
    }

    public static AppConfig getInstance(Context context) {
        AppConfig config = instance;
        if (config == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(context);
                }
                config = instance;
            }
        }
        return config;
    }

    public String getDeviceId() {
        return DeviceIdentity.getInstance(context).getDeviceId();
    }

    public String getChannel() {
        return channel;
    }
}
