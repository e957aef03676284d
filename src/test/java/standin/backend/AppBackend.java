package standin.backend;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The backend replacement for app tests: started once per test JVM (sandbox) on a free port, and
 * written into the app's config override (net.properties in ConfigPaths.getConfigDir(), which the
 * surefire setting ANDROID_DATA puts under target/android-data) so that the app, created after
 * this runs (call it from @BeforeClass), talks to it.
 */
public final class AppBackend {

    private static BackendServer server;

    private AppBackend() {
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            server = new BackendServer().start(0);
        }
        // written on every call: test classes that run in another Robolectric sandbox have a server of their own
        String host = "http://127.0.0.1:" + server.port();
        File dir = new File(System.getenv("ANDROID_DATA"), "data/com.cisdi.banli/config");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "net.properties"))) {
            out.write("api_server=" + host + "/api/\nsocket_io=" + host + "\nweb_host=" + host + "\nhttp_dns_enabled=false\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    /**
     * Puts the account on a paid plan with every advanced feature, a record the app reads as paid (PayServiceImpl:
     * status valid, expireTime in seconds ahead): only tests do this (billing answers unpaid otherwise).
     */
    public static synchronized void pay(String accountId) {
        com.google.gson.JsonObject plan = new com.google.gson.JsonObject();
        plan.addProperty("id", "team");
        plan.addProperty("name", "团队版");
        plan.addProperty("platform", "android");
        com.google.gson.JsonArray promise = new com.google.gson.JsonArray();
        promise.add("all_advanced");
        plan.add("promise", promise);
        com.google.gson.JsonObject record = new com.google.gson.JsonObject();
        record.addProperty("status", "valid");
        record.add("plan", plan);
        record.addProperty("trial", false);
        record.addProperty("expireTime", System.currentTimeMillis() / 1000 + 86400);
        server.store().payRecords.put(accountId, record);
    }
}
