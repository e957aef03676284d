package cn.valmeno.xrb.base.service.module;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.valmeno.xrb.base.sdk.PushInitializeService;
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule;
import cn.valmeno.xrb.base.service.lifecycle.ConfigModuleParser;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.file.service.FileDownloadService;
import cn.valmeno.xrb.file.service.impl.FileDownloadServiceImpl;
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService;
import cn.valmeno.xrb.ma.service.MobileAnalysisServiceImpl;
import cn.valmeno.xrb.notice.service.NoticeServiceImpl;
import cn.valmeno.xrb.notification.sdk.NoticeService;
import cn.valmeno.xrb.push.service.PushInitializeServiceImpl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.backend.AppBackend;

/**
 * The service modules at the app's start: the manifest lists their ConfigModules, and ServiceRouter
 * hands back the providers their route tables name.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceModulesTest {

    @BeforeClass
    public static void startBackend() {
        AppBackend.start();
    }

    @Test
    public void theAppReadsTheServiceModulesConfigModules() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<>();
        for (ConfigModule module : new ConfigModuleParser(app).parse()) {
            names.add(module.getClass().getName());
        }
        assertTrue(names.toString(), names.containsAll(List.of(
                "cn.valmeno.xrb.notice.service.NoticeConfiguration",
                "cn.valmeno.xrb.push.service.PushConfiguration")));
    }

    @Test
    public void serviceRouterHandsBackOneServiceOfEachModule() {
        assertTrue(ServiceRouter.getService(MobileAnalysisService.class) instanceof MobileAnalysisServiceImpl);
        assertTrue(ServiceRouter.getService("42", NoticeService.class) instanceof NoticeServiceImpl);
        assertTrue(ServiceRouter.getService("42", FileDownloadService.class) instanceof FileDownloadServiceImpl);
        assertTrue(ServiceRouter.getService(PushInitializeService.class) instanceof PushInitializeServiceImpl);
    }
}
