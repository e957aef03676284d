/*
 * Calls the app's Retrofit APIs through its HttpService clients against a backend started once per
 * class, and checks both the requests sent and how the responses are handled. signIn goes through
 * the guest client and stores the tokens in the per-account TokenService; createGroup then uses
 * that account's client, which sends them. LeadTimeClock shifts the device time: the per-test
 * setup resets it to zero, and tests move it back so that the app still takes an expired token for
 * valid or sends a time the server refuses. LogoutListener collects the PageQuery events posted
 * when the client gives up on an account.
 */
package cn.valmeno.xrb.login.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.service.configs.LeadTimeClock;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.board.service.api.GroupApi;
import cn.valmeno.xrb.login.service.api.LoginApi;


import im.valmeno.xrb.http.BaseRes;
import im.valmeno.xrb.http.kanban.GroupCreateQ;
import im.valmeno.xrb.http.kanban.model.GroupInfo;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;
import standin.backend.AppBackend;
import standin.backend.BackendServer;

/**
 * Calls through the app's HTTP services against the backend replacement: the guest client signs
 * in, an account's client signs its calls and carries its token, and the envelope codes 10101,
 * -10102..-10105 and 10304 are handled on the way back.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceImplTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = AppBackend.start();
    }

    @Before
    public void deviceClockRight() {
        // The clock is a per-application singleton and tests shift it, so each test starts with no
        // offset.
        clock().setLeadTime(0);
    }

    private static LeadTimeClock clock() {
        Application app = RuntimeEnvironment.getApplication();
        return LeadTimeClock.getInstance(app);
    }

    /** One-click sign-in through the guest client; the tokens are kept as the app keeps them. */
    private static UserLoginR signIn(String refreshToken) {
        LoginApi api = ServiceRouter.getService(HttpService.class).create(LoginApi.class);
        UserLoginMobQ q = new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null);
        BaseRes<UserLoginR> res = api.loginMob(q).blockingFirst();
        assertEquals(0, res.getCode());
        UserLoginR login = res.getData();
        ServiceRouter.getService(login.getUser().getId(), TokenService.class)
                .setToken(login.getAccessToken(), refreshToken != null ? refreshToken : login.getRefreshToken());
        return login;
    }

    private static UserLoginR signInExpired(String refreshToken) {
        // A lifetime of 0 makes the issued access token expired at once; finally puts back two
        // hours (7200 s) even if the sign-in fails.
        backend.store().accessTtlSeconds = 0;
        try {
            return signIn(refreshToken);
        } finally {
            backend.store().accessTtlSeconds = 2 * 60 * 60;
        }
    }

    private static Response<BaseRes<GroupInfo>> createGroup(String accountId, String name) throws IOException {
        GroupApi api = ServiceRouter.getService(accountId, HttpService.class).create(GroupApi.class);
        // execute() runs synchronously, and its raw response exposes the request actually sent,
        // including one that was replayed.
        return api.createGroup(new GroupCreateQ(name, 1L)).execute();
    }

    /**
     * Logout arrives as a PageQuery, with the account id in its title and the code in its pages,
     * as the assertions read them.
     */
    public static class LogoutListener {
        final List<PageQuery> events = new ArrayList<>();

        @Subscribe
        public void onLogout(PageQuery event) {
            events.add(event);
        }
    }

    @Test
    public void anAccountsCallCarriesItsBearerSignatureAndClientAndItsBody() throws Exception {
        UserLoginR login = signIn(null);
        String id = login.getUser().getId();

        Response<BaseRes<GroupInfo>> res = createGroup(id, "周计划");

        // the replacement checks the Bearer and recomputes the Signature over the body
        assertEquals(0, res.body().getCode());
        assertEquals("周计划", res.body().getData().getName());
        okhttp3.Request sent = res.raw().request();
        assertEquals("Bearer " + login.getAccessToken(), sent.header("Authorization"));
        assertEquals("android;010101;", sent.header("CLIENT"));
        // The signature has four '|'-separated fields: the last is the account id, and the second
        // is read as the signing time in the clock test.
        String[] signature = sent.header("Signature").split("\\|");
        assertEquals(4, signature.length);
        assertEquals(id, signature[3]);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallReplayedWithTheNewOne() throws Exception {
        UserLoginR login = signInExpired(null);
        String id = login.getUser().getId();
        // two minutes behind, the device still takes the token for valid; the server does not
        clock().setLeadTime(-120_000);

        Response<BaseRes<GroupInfo>> res = createGroup(id, "月计划");

        assertEquals(0, res.body().getCode());
        String renewed = ServiceRouter.getService(id, TokenService.class).getAccessToken();
        assertNotEquals(login.getAccessToken(), renewed);
        // The raw request is the replayed one, so it carries the renewed token rather than the one
        // first sent.
        assertEquals("Bearer " + renewed, res.raw().request().header("Authorization"));
    }

    @Test
    public void aRefusedTokenPostsTheLogoutEventWithTheAccountAndCode() throws Exception {
        // an access token the server does not know
        String revoked = signIn(null).getUser().getId();
        ServiceRouter.getService(revoked, TokenService.class).setToken("revoked", "refresh");
        // an expired token whose refresh token the server refuses
        String unrenewable = signInExpired("unknown").getUser().getId();
        EventBusService bus = ServiceRouter.getService(EventBusService.class);
        LogoutListener listener = new LogoutListener();
        bus.register(listener);
        try {
            // The unknown token comes back to the caller as -10105.
            assertEquals(-10105, createGroup(revoked, "a").body().getCode());
            // Moving the clock back makes the app try a refresh, which the server refuses; the
            // caller sees 10101 while the posted event carries -10103.
            clock().setLeadTime(-120_000);
            assertEquals(10101, createGroup(unrenewable, "b").body().getCode());
        } finally {
            bus.unregister(listener);
        }

        // Each refused account posts exactly one event, in the order of the calls.
        assertEquals(2, listener.events.size());
        assertEquals(revoked, listener.events.get(0).getTitle());
        assertEquals(-10105, listener.events.get(0).getPages());
        assertEquals(unrenewable, listener.events.get(1).getTitle());
        assertEquals(-10103, listener.events.get(1).getPages());
    }

    @Test
    public void aClockTheServerRefusesIsSetFromItsDateAndTheCallSignedAgain() throws Exception {
        String id = signIn(null).getUser().getId();
        // The device is one hour (3,600,000 ms) behind, which the server refuses.
        clock().setLeadTime(-3_600_000);

        Response<BaseRes<GroupInfo>> res = createGroup(id, "季度计划");

        assertEquals(0, res.body().getCode());
        // Afterwards the corrected time is within 2 s of the real clock, so the offset was reset
        // from the server's date.
        assertTrue(Math.abs(clock().getCorrectedTime() - System.currentTimeMillis()) < 2_000);
        // The replayed request's second signature field, read as milliseconds, lies within 5 s of
        // now, so it was signed with the corrected time.
        long signedAt = Long.parseLong(res.raw().request().header("Signature").split("\\|")[1]);
        assertTrue(Math.abs(signedAt - System.currentTimeMillis()) < 5_000);
    }
}
