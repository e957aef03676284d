/*
 * Drives VersionChecker against the backend started by AppBackend. The test puts a version record
 * on that backend, starts a check, then polls the key-value store until the checker has written
 * its flag. The check completes off the test thread, so each poll round drains the Robolectric
 * main looper and then sleeps. The assertions then read the stored name, code and URL, and take
 * the sticky update event off the event bus.
 */
package cn.valmeno.xrb.mine.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import cn.valmeno.xrb.base.sdk.event.VersionUpdateEvent;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.KVService;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.AppBackend;
import standin.backend.BackendServer;

/**
 * The version check: GET client/version from the backend; a newer version is kept for the update
 * popup and, as an update is a must until the user declines one, announced by a sticky event.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    /**
     * Shared across the class so the test can build the download URL on the port this backend
     * actually listens on.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = AppBackend.start();
    }

    @Test
    public void aNewerVersionOnTheServerIsKeptAndAnnounced() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject version = new JsonObject();
        version.addProperty("title", "新版本");
        version.addProperty("content", "修复了若干问题");
        version.addProperty("versionName", "9.9.9");
        version.addProperty("versionCode", 999);
        version.addProperty("url", "http://127.0.0.1:" + backend.port() + "/app.apk");
        backend.store().version = version;

        VersionChecker.getInstance(app).checkVersion(app);
        KVService kv = ServiceRouter.getService(KVService.class);
        // At most 200 rounds of 25 ms, about five seconds. If the flag never appears, the
        // assertions below fail instead of the loop hanging.
        for (int i = 0; i < 200 && !"true".equals(kv.get("has_new_version", null)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }

        assertEquals("true", kv.get("has_new_version", null));
        assertEquals("9.9.9", kv.get("version_name", null));
        // The versionCode was sent as the number 999 and is read back from the store as the string
        // "999".
        assertEquals("999", kv.get("version_code", null));
        assertEquals("http://127.0.0.1:" + backend.port() + "/app.apk", kv.get("version_url", null));
        // removeStickyEvent returns the event it removed, so a non-null result shows one was
        // posted. Removing it also keeps it from reaching later tests.
        assertNotNull(ServiceRouter.getService(EventBusService.class).getEventBus().removeStickyEvent(VersionUpdateEvent.class));
    }
}
