package cn.valmeno.xrb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.board.sdk.model.BoardThemeDTO;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.activity.CreateBoardActivity;
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.webview.ui.WebViewActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.backend.AppBackend;
import standin.backend.BackendServer;

/** The main screen's jobs against the backend replacement: the paid-feature upsell (5), error messages (6). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static BackendServer backend;
    private Application app;
    private String accountId;

    @BeforeClass
    public static void startBackend() {
        backend = AppBackend.start();
    }

    /** A new account signed in as the login screen leaves it (free plan: billing answers unpaid). */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RemoteSPUtils.setPermissionAgreed(app);
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        UserLoginR login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        new LoginFacade().saveLoginInfo(login);
        accountId = login.getUser().getId();
    }

    /** Runs the main looper until the condition holds (requests run on worker threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static View clickable(Activity activity, int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    @Test
    public void onTheFreePlanAPaidColourBringsTheUpsellAndGoPayOpensTheVipPageWithATicket() throws Exception {
        CreateBoardActivity create = Robolectric.buildActivity(CreateBoardActivity.class).setup().get();
        RecyclerView colours = create.findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) colours.getAdapter();
        waitFor(() -> adapter.getItemCount() > 0);
        int paid = 0;
        while (!((BoardThemeDTO) adapter.getItem(paid)).isPay()) paid++;
        colours.scrollToPosition(paid);
        shadowOf(Looper.getMainLooper()).idle();
        colours.findViewHolderForAdapterPosition(paid).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        clickable(create, cn.valmeno.xrb.base.ui.R.id.tv_confirm_btn).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(accountId, backend.store().accountOfTicket(opened.getStringExtra("EXTRA_PAY_TICKET")));
        assertTrue(opened.getStringExtra("EXTRA_URL").endsWith("/vip/#/pages/index/index"));
    }

    @Test
    public void aServerRefusalIsShownInTheTablesWords() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentRootActivity.Companion.startGroupManager(host);
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentRootActivity groups = Robolectric.buildActivity(FragmentRootActivity.class, intent).setup().get();
        for (int i = 0; i < 2; i++) {
            clickable(groups, R.id.board_group_plus).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) clickable(groups, R.id.et_input_content)).setText("工作");
            clickable(groups, R.id.tv_ok).performClick();
            if (i == 0) waitFor(() -> ((RecyclerView) groups.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
            Thread.sleep(600); // the "+" takes one tap per 500 ms
        }
        waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(cn.valmeno.xrb.base.ui.R.id.tv_toast_content);
        assertEquals("分组名称不可重复", text.getText().toString());
    }
}
