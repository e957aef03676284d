/*
 * Runs the app's sign-in flows end to end under Robolectric against a local backend that is
 * started once per class: the guide pager, the redirect from a signed-in screen, SMS code, WeChat,
 * the companion app, carrier one-click and Feishu. Screens are opened through open(), which
 * records their controllers so that closeScreens can destroy them. setUp clears the stored login
 * records, so lastLogin() sees only the current test's sign-in. Network work runs off the main
 * thread, so waitFor and await spin the main looper until a result arrives, and assertSignedIn
 * then checks the local record against the backend's view of the kept token.
 */
package cn.valmeno.xrb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.login.config.OpenLoginConfig;

import cn.valmeno.lib.open.login.AuthActivity;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.ErrorCodeService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.base.ui.widget.input.FourEditLayout;
import cn.valmeno.xrb.base.ui.widget.recyclerviewpager.RecyclerViewPager;
import cn.valmeno.xrb.login.facade.BindFacade;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.sdk.LoginInitializeService;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.login.service.model.local.LoginRecordDao;
import cn.valmeno.xrb.login.ui.R;
import cn.valmeno.xrb.login.ui.activity.GuideActivity;
import cn.valmeno.xrb.login.ui.activity.LoginActivity;
import cn.valmeno.xrb.login.ui.activity.OneKeyLoginDelegateActivity;
import cn.valmeno.xrb.main.MainActivity2;
import cn.valmeno.xrb.mine.activity.LogoutActivity;

import com.cisdi.banli.wxapi.WXEntryActivity;
import com.mob.secverify.login.impl.cmcc.CmccOAuthProxyActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import im.valmeno.xrb.http.user.UserLoginR;

import io.reactivex.Flowable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.AppBackend;
import standin.backend.BackendServer;

/**
 * The first-run guide; signing in by SMS code, carrier one-click, WeChat, Feishu and the companion app
 * against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Shared by all tests; its store is queried for issued SMS codes and for the account that owns
     * a token.
     */
    private static BackendServer backend;
    private Application app;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        // The backend lives for the whole class, so its accounts persist between tests; the tests
        // therefore use different phone numbers and a random WeChat code.
        backend = AppBackend.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With every LoginRecord removed, lastLogin() returns null until this test signs in, which
        // is what the waits on lastLogin() != null depend on.
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views exist when the
        // test looks them up.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The screens a test opened close after it, and their subscribers leave the event bus. */
    @After
    public void closeScreens() {
        // JUnit makes a new test instance for each test, so this list holds only the current
        // test's screens.
        for (ActivityController<?> screen : opened) screen.destroy();
    }

    /** Runs the main looper until the condition holds (requests run on worker threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds with a 25 ms sleep each, which gives a condition roughly ten seconds
        // plus idling time before the "timed out" assertion fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Object await(Flowable<?> flow) throws InterruptedException {
        AtomicReference<Object> out = new AtomicReference<>();
        // The same setter takes the item and the error, so the result is either the first value or
        // the Throwable; the wrong-code login casts it to Throwable for that reason.
        flow.subscribe(out::set, out::set);
        // A flow that completes without emitting leaves the reference null and ends in the timeout
        // assertion.
        waitFor(() -> out.get() != null);
        return out.get();
    }

    private static LoginRecord lastLogin() throws Exception {
        return new LoginRecordDao(ServiceRouter.getService(DBService.class).getDbManager()).findLastLoginRecord();
    }

    /** The account is the one signed in last (the lander's), and the server takes the token kept for it. */
    private static void assertSignedIn(String accountId) throws Exception {
        assertEquals(accountId, lastLogin().getAccountId());
        // Token services are looked up by account id, so this reads the token stored for that
        // account and not the guest client's token.
        String token = ServiceRouter.getService(accountId, TokenService.class).getAccessToken();
        assertEquals(accountId, backend.store().accountOf(token));
    }

    /** A finger's swipe from right to left across the view. */
    private static void swipeLeft(View view) {
        // All events share a single down time t and advance 10 ms each, which makes them one
        // gesture.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Four points from 90% to 10% of the width become a down, two moves and an up; each swipe
        // advances one page, as the test's two swipes reaching index 2 show.
        float[] xs = {view.getWidth() * 0.9f, view.getWidth() * 0.6f, view.getWidth() * 0.3f, view.getWidth() * 0.1f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10L, action, xs[i], y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling for a second lets the pager's settling scroll finish before its position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theGuidesPagesSwipeAndItsButtonOpensTheLoginScreen() {
        GuideActivity guide = open(GuideActivity.class, null);
        RecyclerViewPager pages = guide.findViewById(R.id.rvRecycler);
        // Three pages; two left swipes from index 0 land on index 2, the last page.
        assertEquals(3, pages.getAdapter().getItemCount());
        swipeLeft(pages);
        swipeLeft(pages);
        assertEquals(2, pages.getCurrentPosition());
        // findViewByPosition returns only views that are laid out, so the third page is read after
        // the swipes have brought it on screen.
        TextView title = pages.getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_title);
        assertEquals("随时同步", title.getText().toString());

        guide.findViewById(R.id.btn_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the oldest recorded start, so this checks the first
        // screen the guide started.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aSignedInScreenOpenedWithNoAccountOpensTheLoginScreenInstead() {
        // setUp left no login record, so no account is signed in when this screen opens.
        Activity screen = open(LogoutActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void smsCodeSignsInAndAWrongCodeShowsTheServersError() throws Exception {
        String phone = "13800001111";
        LoginFacade login = new LoginFacade();
        await(login.requestSmsCode(phone));
        String code = backend.store().smsCode(phone);
        BindFacade facade = new BindFacade(login);
        facade.account = phone;

        // The wrong code is the real one plus one, kept to four digits: "0042" becomes "0043" and
        // "9999" wraps to "0000", so it never equals the real code.
        Object wrong = await(facade.login(String.format("%04d", (Integer.parseInt(code) + 1) % 10_000)));
        // await handed back the error, and ErrorCodeService turns it into the message the server
        // returned for the bad code.
        assertEquals("验证码错误", ServiceRouter.getService(ErrorCodeService.class).getErrorMessage((Throwable) wrong).toString());

        UserLoginR result = (UserLoginR) await(facade.login(code));
        assertEquals(phone, result.getUser().getPhone());
        // The token in the response is the one the app stored under the returned account id, so
        // tokens are kept per account.
        assertEquals(result.getAccessToken(), ServiceRouter.getService(result.getUser().getId(), TokenService.class).getAccessToken());
        assertSignedIn(result.getUser().getId());

        // the next sign-in of the phone reaches the same account
        await(login.requestSmsCode(phone));
        // A second code for the same phone must resolve to the same account id rather than create
        // a new account.
        assertEquals(result.getUser().getId(), ((UserLoginR) await(facade.login(backend.store().smsCode(phone)))).getUser().getId());
    }

    /** Waits for the main screen (MainActivity2, through the app's route /app/main/index) to be started. */
    private void awaitMainScreen() throws InterruptedException {
        AtomicBoolean started = new AtomicBoolean();
        waitFor(() -> {
            // All queued starts are drained because other screens may start before the main one;
            // once the main screen has been seen, started stays true across polls.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(MainActivity2.class.getName())) started.set(true);
            }
            return started.get();
        });
    }

    /** WeChat's answer to a granted sign-in, sent to the app's WXEntryActivity as WeChat sends it. */
    private void grantWeChatSignIn(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "login";
        Bundle answer = new Bundle();
        // toBundle writes the response fields into the bundle that travels with the message.
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + AppConfig.weChatAppId;
        args.bundle = answer;
        // Under Robolectric, send only records an activity start; opening that recorded intent
        // below makes WXEntryActivity handle the answer.
        MMessageActV2.send(app, args);
        open(WXEntryActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatSignInBindsAPhoneToANewAccountAndSignsAKnownOneInAtOnce() throws Exception {
        Activity activity = open(LoginActivity.class, null);
        // no WeChat on this device: the login screen offers no WeChat sign-in
        assertEquals(View.GONE, activity.findViewById(R.id.iv_login_wechat).getVisibility());

        // A random code gives this test a WeChat identity the long-lived backend has not seen, and
        // reusing the code later brings back the same account.
        String code = "wx-" + UUID.randomUUID();
        grantWeChatSignIn(code);
        // The bind step adds the phone input to the open login screen, so the test waits for that
        // view instead of a new activity.
        waitFor(() -> activity.findViewById(R.id.et_input) != null);
        ((EditText) activity.findViewById(R.id.et_input)).setText("13800003333");
        // ll_create submits the phone, after which the code-entry view appears.
        activity.findViewById(R.id.ll_create).performClick();
        waitFor(() -> activity.findViewById(R.id.input_code) != null);
        ((FourEditLayout) activity.findViewById(R.id.input_code)).setValue(backend.store().smsCode("13800003333"));
        awaitMainScreen();
        assertEquals("13800003333", lastLogin().getPhone());
        String account = lastLogin().getAccountId();
        assertSignedIn(account);

        // With the identity already bound, a second grant with the same code skips the phone and
        // code steps and signs the same account in.
        open(LoginActivity.class, null);
        grantWeChatSignIn(code);
        awaitMainScreen();
        assertSignedIn(account);
    }

    private static String fetch(HttpUrl url) throws Exception {
        // A plain OkHttp client outside the app's services; try-with-resources closes the response
        // after its body is read.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return page.body().string();
        }
    }

    @Test
    public void theCompanionAppSignsIn() throws Exception {
        // the companion app, in a version the entry accepts, installed with the page that opens its sign-in links
        PackageInfo companion = new PackageInfo();
        companion.packageName = AppConfig.valmeNoPackageName;
        companion.setLongVersionCode(61800);
        shadowOf(app.getPackageManager()).installPackage(companion);
        // A link activity is registered in the companion package with a VIEW filter on the scheme
        // and host of mixWebUrl, so an intent for that page resolves to it.
        ComponentName links = new ComponentName(companion.packageName, companion.packageName + ".LinkActivity");
        Uri mix = Uri.parse(OpenLoginConfig.MixUrls.mixWebUrl);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(mix.getScheme());
        filter.addDataAuthority(mix.getHost(), null);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(links);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(links, filter);

        Activity login = open(LoginActivity.class, null);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        View entry = login.findViewById(R.id.iv_login_valmeno);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The entry's click only records a start of AuthActivity, which is then opened with that
        // intent.
        open(AuthActivity.class, shadowOf(app).getNextStartedActivity());
        // AuthActivity hands the sign-in page, with this app's id, to the companion app
        Intent handOff = shadowOf(app).getNextStartedActivity();
        // Resolving the hand-off against the package manager shows it targets the link activity
        // registered above.
        assertEquals(links, handOff.resolveActivity(app.getPackageManager()));
        Uri page = Uri.parse(handOff.getData().getQueryParameter("url"));
        assertEquals(AppConfig.qinTuiAppId, page.getQueryParameter("client_id"));

        // the companion app signs its account in and answers on the callback page with the auth code
        HttpUrl authorize = HttpUrl.get(page.toString()).newBuilder().port(backend.port()).addQueryParameter("account", "companion-1").build();
        // The auth code is pulled from the response text by a regex; find() fails the test if the
        // field is absent.
        Matcher code = Pattern.compile("\"authCode\":\"([^\"]+)\"").matcher(fetch(authorize));
        assertTrue(code.find());
        // The callback page from the hand-off gets responseCode 1 and the auth code, and it
        // reaches AuthActivity as a VIEW intent, as the companion app's answer would.
        Uri answer = Uri.parse(handOff.getData().getQueryParameter("callbackPage")).buildUpon()
                .appendQueryParameter("responseCode", "1").appendQueryParameter("authCode", code.group(1)).build();
        open(AuthActivity.class, new Intent(Intent.ACTION_VIEW, answer).setClass(app, AuthActivity.class));

        awaitMainScreen();
        assertSignedIn(lastLogin().getAccountId());
    }

    @Test
    public void oneKeyLoginSignsInTheSimsNumber() throws Exception {
        // Permission agreement is stored before the login SDK is initialised, and the SIM state
        // below is set before the delegate opens.
        RemoteSPUtils.setPermissionAgreed(app);
        ServiceRouter.getService(LoginInitializeService.class).excInitialize(app);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // The record is expected to hold this number without its +86 prefix, so "+8613800002222"
        // becomes "13800002222".
        shadowOf(telephony).setLine1Number("+8613800002222");
        shadowOf(telephony).setSimOperator("46000");

        open(OneKeyLoginDelegateActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        // The delegate does not sign in by itself; it starts the carrier's authorisation page,
        // which the test then opens and confirms.
        assertEquals(CmccOAuthProxyActivity.class.getName(), page.getComponent().getClassName());
        Activity auth = open(CmccOAuthProxyActivity.class, page);
        ((CheckBox) auth.findViewById(R.id.checkbox_protocol)).setChecked(true);
        auth.findViewById(R.id.btn_one_key_login).performClick();

        // The DAO call declares Exception, so failures count as not done yet, and polling goes on.
        waitFor(() -> { try { return lastLogin() != null; } catch (Exception e) { return false; } });
        assertEquals("13800002222", lastLogin().getPhone());
        assertSignedIn(lastLogin().getAccountId());
    }

    @Test
    public void feishuLoginSignsIn() throws Exception {
        Activity activity = open(LoginActivity.class, null);
        // Idling first lets the screen's startup posts run before the checkbox is ticked.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        // Only the click is made; no Feishu page is driven, and the test waits for the stored
        // record.
        activity.findViewById(R.id.iv_login_feishu).performClick();

        waitFor(() -> { try { return lastLogin() != null; } catch (Exception e) { return false; } });
        assertNotNull(lastLogin().getAccountId());
        assertSignedIn(lastLogin().getAccountId());
    }
}
