package cn.valmeno.xrb.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule;
import cn.valmeno.xrb.base.service.lifecycle.ConfigModuleParser;
import cn.valmeno.xrb.base.ui.config.AppInitializer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.backend.AppBackend;
import standin.backend.BackendServer;

/**
 * The app's start: Robolectric creates the manifest's Application, whose ModuleManager reads the
 * ConfigModules the manifest lists and runs FirstInitialize with the configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationKTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = AppBackend.start();
    }

    @Test
    public void manifestApplicationStartsWithItsConfigModules() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplicationK);
        assertSame(app, AppContext.app);
        // the override file the test wrote wins over the bundled asset
        assertEquals("http://127.0.0.1:" + backend.port() + "/api/", AppConfig.apiServer);

        List<String> names = new ArrayList<>();
        for (ConfigModule module : new ConfigModuleParser(app).parse()) {
            names.add(module.getClass().getName());
        }
        assertTrue(names.toString(), names.contains("cn.valmeno.xrb.main.GlobalConfiguration"));
        // BasicConfiguration's AppInitializer ran in onCreate: RxJava errors are only logged
        assertTrue(RxJavaPlugins.getErrorHandler() instanceof AppInitializer.ApiRxJavaErrorHandler);
    }
}
