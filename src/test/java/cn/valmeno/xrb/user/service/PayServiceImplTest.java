/*
 * Checks PayServiceImpl's licence rules in two ways. The first goes through the ServiceRouter for
 * a freshly signed-in account, whose plan comes from the AppBackend billing. The second uses a new
 * PayServiceImpl directly with hand-built UserPaySyncR values, so no sign-in or backend answer is
 * involved.
 */
package cn.valmeno.xrb.user.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.user.sdk.PayLocalStatus;
import cn.valmeno.xrb.user.sdk.PayService;

import im.valmeno.xrb.PayFeatures;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;
import im.valmeno.xrb.http.user.UserPaySyncR;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import standin.backend.AppBackend;

/**
 * Paid features: the backend replacement's billing answers the free plan, so a paid feature stays
 * unavailable; a valid plan grants the features it promises until its last day.
 */
@RunWith(RobolectricTestRunner.class)
public class PayServiceImplTest {

    @BeforeClass
    public static void startBackend() {
        AppBackend.start();
    }

    /**
     * Signs in a new account (random UUID first argument) and stores its tokens in the
     * TokenService for that id, so the PayService fetched with the same id acts for that account.
     */
    private static String signIn() {
        LoginApi api = ServiceRouter.getService(HttpService.class).create(LoginApi.class);
        UserLoginR login = api.loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        String id = login.getUser().getId();
        ServiceRouter.getService(id, TokenService.class).setToken(login.getAccessToken(), login.getRefreshToken());
        return id;
    }

    @Test
    public void withTheFreePlanAPaidFeatureIsNotAvailable() {
        PayService pay = ServiceRouter.getService(signIn(), PayService.class);

        assertFalse(pay.isFeatureAvailable(PayFeatures.KANBAN_EXPORT));
        assertEquals(PayLocalStatus.NO_ACTIVE_LICENSE, pay.getPayLocalStatus());
    }

    @Test
    public void aValidPlanGrantsWhatItPromisesUntilItsLastDay() {
        PayServiceImpl pay = new PayServiceImpl();
        // Kept in seconds, as the last UserPaySyncR argument takes it; 86400 below is one day in
        // seconds, so now - 2 * 86400 is two days ago.
        long now = System.currentTimeMillis() / 1000;

        assertEquals(PayLocalStatus.VALID_NO_EXPIRE, pay.getPayLocalStatus(new UserPaySyncR("valid", null, false, now)));
        assertEquals(PayLocalStatus.VALID_EXPIRE, pay.getPayLocalStatus(new UserPaySyncR("valid", null, false, now - 2 * 86400)));
        // An "expired" status gives NO_ACTIVE_LICENSE even with a timestamp a day ahead, so the
        // timestamp alone cannot keep a plan valid.
        assertEquals(PayLocalStatus.NO_ACTIVE_LICENSE, pay.getPayLocalStatus(new UserPaySyncR("expired", null, false, now + 86400)));
        // functionPromise grants KANBAN_EXPORT when the list holds all_advanced or names
        // kanban_export itself, and not for an unrelated entry such as theme_color.
        assertTrue(pay.functionPromise(List.of("all_advanced"), PayFeatures.KANBAN_EXPORT));
        assertTrue(pay.functionPromise(List.of("kanban_export"), PayFeatures.KANBAN_EXPORT));
        assertFalse(pay.functionPromise(List.of("theme_color"), PayFeatures.KANBAN_EXPORT));
    }
}
