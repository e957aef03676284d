/*
 * Covers the two launch activities under Robolectric. LaunchActivity shows a privacy dialog until
 * the agreement is stored in RemoteSPUtils and then starts LaunchActivity2. LaunchActivity2 routes
 * to the guide, the login screen or the main screen, depending on whether the guide was shown and
 * whether a login record exists. setUp clears the login records, and nextStarted idles the looper
 * before it reads the next recorded start, returning null when none was made.
 */
package cn.valmeno.xrb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.login.ui.R;
import cn.valmeno.xrb.login.ui.activity.GuideActivity;
import cn.valmeno.xrb.login.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.AppBackend;

/** The launcher's privacy gate and the launch router. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Application app;

    @BeforeClass
    public static void startBackend() {
        // The returned handle is not kept; the tests only need the backend running.
        AppBackend.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With no login record, LaunchActivity2 cannot choose the main screen until the router
        // test saves one.
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStarted() {
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private Activity launch(Class<? extends Activity> type) {
        // A MAIN/LAUNCHER intent, the kind the home screen uses to start an app.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, type);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void agreeingToThePrivacyPolicyStoresItAndGoesOn() {
        launch(LaunchActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing starts while the dialog waits for an answer.
        assertNull(nextStarted());

        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(RemoteSPUtils.hasAgreementAgreed(app));
        assertEquals(LaunchActivity2.class.getName(), nextStarted());

        // agreed once, the next start asks no more
        launch(LaunchActivity.class);
        assertEquals(LaunchActivity2.class.getName(), nextStarted());
    }

    @Test
    public void decliningTwiceClosesTheApp() {
        Activity activity = launch(LaunchActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        idle();
        // The first decline leaves the screen open; a second confirmation appears in the
        // activity's own window.
        assertFalse(activity.isFinishing());

        // the second confirmation: 不同意并退出
        activity.getWindow().getDecorView().findViewById(R.id.tv_cancel).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(RemoteSPUtils.hasAgreementAgreed(app));
        // Declining stores no agreement and starts no screen.
        assertNull(nextStarted());
    }

    @Test
    public void launchRouterGoesToGuideThenLoginThenMain() throws Exception {
        launch(LaunchActivity2.class);
        assertEquals(GuideActivity.class.getName(), nextStarted());

        RemoteSPUtils.init(app); // the guide was shown
        launch(LaunchActivity2.class);
        assertEquals(LoginActivity.class.getName(), nextStarted());

        // A record with an account id and a login time is enough for the router to pick the main
        // screen.
        LoginRecord record = new LoginRecord();
        record.setAccountId("account-1");
        record.setLoginTime(System.currentTimeMillis());
        ServiceRouter.getService(DBService.class).getDbManager().save(record);
        launch(LaunchActivity2.class);
        assertEquals(MainActivity2.class.getName(), nextStarted());
    }
}
