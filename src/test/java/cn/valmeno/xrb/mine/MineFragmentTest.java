package cn.valmeno.xrb.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.user.sdk.UserService;
import cn.valmeno.xrb.user.service.api.UserApi;

import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;
import im.valmeno.xrb.http.user.UserUpdateInfoQ;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import standin.backend.AppBackend;

/** The mine tab (job 56): the signed-in account from user/info/self. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /** Hosts the tab as the main screen does: a signed-in activity with the fragment in a container. */
    public static class Host extends KBLoginActivity {
        @Override
        public int isWindowTranslucent() {
            return R.layout.mine_activity_webview;
        }

        private final MineFragment tab = MineFragment.Companion.newInstance();

        @Override
        protected void initData() {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, tab).commitNow();
        }

        @Override
        protected void onResume() {
            super.onResume();
            tab.setUserVisibleHint(true); // the main screen's pager shows it
        }

        @Override
        protected void initListener() {
        }
    }

    @BeforeClass
    public static void startBackend() {
        AppBackend.start();
    }

    private String accountId;

    /** Signs out as the app does, so later test classes in this sandbox start signed out. */
    @After
    public void signOut() {
        ServiceRouter.getService(EventBusService.class).post(new PageQuery(accountId));
    }

    private UserLoginR signIn() throws Exception {
        LoginApi api = ServiceRouter.getService(HttpService.class).create(LoginApi.class);
        UserLoginR login = api.loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        String id = login.getUser().getId();
        accountId = id;
        ServiceRouter.getService(id, TokenService.class).setToken(login.getAccessToken(), login.getRefreshToken());
        LoginRecord record = new LoginRecord();
        record.setAccountId(id);
        record.setLoginTime(System.currentTimeMillis());
        ServiceRouter.getService(DBService.class).getDbManager().save(record);
        return login;
    }

    @Test
    public void theTabShowsTheAccountFromTheServer() throws Exception {
        UserLoginR login = signIn();
        String id = login.getUser().getId();
        // the login keeps the account (as LoginFacade does); then it is renamed elsewhere
        ServiceRouter.getService(id, UserService.class).syncUserSelfInfo();
        ServiceRouter.getService(id, HttpService.class).create(UserApi.class)
                .updateUserInfo(new UserUpdateInfoQ("一二三四五六七八九", null, null)).execute();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TextView number = host.findViewById(R.id.tv_banli_number);
        TextView name = host.findViewById(R.id.tv_user_name);
        for (int i = 0; i < 100 && !name.getText().toString().startsWith("一二三"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }

        assertEquals("板栗号：" + login.getUser().getBanliNumber(), number.getText().toString());
        // the server's name, cut to its first 7 characters
        assertEquals("一二三四五六七...", ((TextView) host.findViewById(R.id.tv_user_name)).getText().toString());
    }
}
