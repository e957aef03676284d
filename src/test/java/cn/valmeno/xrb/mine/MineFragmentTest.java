/*
 * Robolectric tests of the fourth main tab and the screens reached from it, run against a local
 * HTTP backend started once for the class. Before each test a new account signs in with a random
 * 139 phone number. After each test, every activity opened through open is destroyed and any
 * signed-in account is signed out, so one test's screens and session do not reach the next. A test
 * usually opens the tab with mineTab, taps a row, and takes the started activity with next. It
 * then checks that screen's views, the latest toast and the backend store. Helpers write board
 * data through the socket action endpoint, fetch pages over HTTP, deliver WeChat's sign-in answer
 * through its SDK, and find and tap popup buttons by their text.
 */
package cn.valmeno.xrb.mine;

import static testsupport.Screens.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.valmeno.xrb.base.sdk.UpdateInitializeService;
import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.KVService;
import cn.valmeno.xrb.base.service.service.LanderService;
import cn.valmeno.xrb.base.service.utils.FileUtils;
import cn.valmeno.xrb.base.service.utils.JsonUtils;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.base.ui.widget.LottieTabLayout;
import cn.valmeno.xrb.base.ui.widget.input.FourEditLayout;
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.valmeno.xrb.board.ui.activity.CardDetailActivity;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.login.ui.activity.LoginActivity;
import cn.valmeno.xrb.main.MainActivity2;
import cn.valmeno.xrb.mine.activity.CompletedCardActivity;
import cn.valmeno.xrb.mine.activity.MyCardActivity;
import cn.valmeno.xrb.mine.update.DownloadService;
import cn.valmeno.xrb.mine.update.VersionChecker;
import cn.valmeno.xrb.user.sdk.UserService;
import cn.valmeno.xrb.user.service.api.UserApi;
import cn.valmeno.xrb.webview.ui.WebViewActivity;
import cn.zenranix.socket.service.api.SocketHttpApi;

import com.cisdi.banli.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import im.valmeno.album.ui.AlbumActivity;
import im.valmeno.xrb.http.SocketActionQ;
import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;
import im.valmeno.xrb.http.user.UserUpdateInfoQ;
import im.valmeno.xrb.msg.mo.kanban.KBAisleCreateMO;
import im.valmeno.xrb.msg.mo.kanban.KBCardCreateMO;
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberAddMO;
import im.valmeno.xrb.msg.mo.kanban.KBCardStatusUpdateMO;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.AppBackend;
import standin.backend.BackendServer;

/**
 * The mine tab of the main screen and what it opens, against the backend replacement: the account,
 * the profile, WeChat, the phone number, log out, account deletion, my cards, about and update, feedback,
 * help, guide video and notice settings, the web page and its bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * One backend serves the whole class; tests read SMS codes, tickets and tokens from its store
     * and build expected URLs from its port.
     */
    private static BackendServer backend;
    private Application app;
    /**
     * The whole login answer is kept so tests can compare against what the server returned, such
     * as the account number.
     */
    private UserLoginR login;
    private String accountId;
    /**
     * The eleven-digit number this account signed in with. It is used for the masked display, the
     * new number and the sign-in after deletion.
     */
    private String phone;
    /**
     * Every controller built by open; signOut destroys each one so no screen outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        backend = AppBackend.start();
    }

    /** A new account (by its SIM's number) signed in as the login screen leaves it. */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RemoteSPUtils.setPermissionAgreed(app);
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        // Math.random() * 1e8 stays below 100000000, and %08d pads to eight digits, so 42 gives
        // 13900000042; two tests share a number only by chance.
        phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        // The token embeds the phone, whose masked form the settings test later expects; the
        // deletion test signs in again with the same phone and suffix 2.
        login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ("secverify:" + phone + ":1", "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        new LoginFacade().saveLoginInfo(login);
        accountId = login.getUser().getId();
    }

    /** The screens a test opened close after it, and whoever is still signed in signs out. */
    @After
    public void signOut() {
        // @After runs whether the test passed or failed, so every opened screen goes through
        // destroy.
        for (ActivityController<?> screen : opened) screen.destroy();
        try {
            // Posting a PageQuery with the lander's tag signs the current account out; a
            // DataException here is ignored so teardown still completes.
            ServiceRouter.getService(EventBusService.class).post(new PageQuery(ServiceRouter.getService(LanderService.class).getLander().getTag()));
        } catch (DataException none) {
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume, as a real launch would.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The activity the last tap started, opened as Android would. */
    private Activity next() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An intent the package manager cannot resolve is opened as a plain Activity; resolvable
        // ones are opened as their component's class.
        return open(app.getPackageManager().resolveActivity(intent, 0) == null ? Activity.class
                : classOf(intent), intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A started class that cannot be loaded fails the test as an assertion instead of a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (requests run on worker threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, each draining the main looper and then sleeping 25 ms, about ten
        // seconds in all.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A condition met on the last round still passes; otherwise the test fails with "timed
        // out".
        assertTrue("timed out", done.getAsBoolean());
    }


    /** The main screen on its fourth tab, "我的", once the account has loaded there. */
    private View mineTab() throws InterruptedException {
        // A null intent is enough because the main screen builds its pages by itself.
        MainActivity2 main = open(MainActivity2.class, null);
        ((ViewGroup) ((LottieTabLayout) main.findViewById(cn.valmeno.xrb.board.ui.R.id.tabLayoutBar)).getChildAt(0)).getChildAt(3).performClick();
        // Ids from the main screen's layout come from the board UI module's R class; the tab's own
        // views use this module's.
        ViewPager pager = main.findViewById(cn.valmeno.xrb.board.ui.R.id.viewPager);
        View tab = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getView();
        // An empty account number means the tab has not loaded the account yet.
        waitFor(() -> ((TextView) tab.findViewById(R.id.tv_banli_number)).getText().length() > 0);
        return tab;
    }

    /** A write of the account's on a board's channel (socket/action), as the app's upload sends it. */
    private void write(String board, int cmd, Object body) throws Exception {
        // The id is unique for each write, the channel is the board's kanban path, and the body is
        // the message object as JSON.
        SocketActionQ q = new SocketActionQ("android-" + accountId + "-" + UUID.randomUUID(), "kanban/" + board, cmd, JsonUtils.toJson(body), null, null);
        // execute() runs on the test thread, and code 0 is required, so a refused write fails the
        // test at once.
        assertEquals(0, ServiceRouter.getService(accountId, HttpService.class).create(SocketHttpApi.class).postSocketAction(q).execute().body().getCode());
    }

    @Test
    public void theTabShowsTheAccountFromTheServer() throws Exception {
        // the login keeps the account; then it is renamed on another client
        ServiceRouter.getService(accountId, UserService.class).syncUserSelfInfo();
        // The rename goes straight to the server after the local copy was stored, so the tab shows
        // it only if it asks the server again.
        ServiceRouter.getService(accountId, HttpService.class).create(UserApi.class)
                .updateUserInfo(new UserUpdateInfoQ("一二三四五六七八九", null, null)).execute();

        View tab = mineTab();
        TextView name = tab.findViewById(R.id.tv_user_name);
        // The tab may first show the stored name, so the new one is awaited.
        waitFor(() -> name.getText().toString().startsWith("一二三"));

        assertEquals("板栗号：" + login.getUser().getBanliNumber(),
                ((TextView) tab.findViewById(R.id.tv_banli_number)).getText().toString());
        // the server's name, cut to its first 7 characters
        assertEquals("一二三四五六七...", name.getText().toString());
    }

    @Test
    public void myCardsListTheCardsTheAccountIsOnAndTheCompletedOnesOpenApart() throws Exception {
        // This account creates the board, so all of its cards count as created by the account.
        String board = ServiceRouter.getService(accountId, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, "周计划", 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
        write(board, 2100, new KBAisleCreateMO(board, "todo", "待办", 1));
        // c1 gets this account as a member and stays open.
        write(board, 2200, new KBCardCreateMO(board, "c1", "todo", "写周报", "待办", 1));
        write(board, 2210, new KBCardMemberAddMO(board, "c1", "写周报", accountId));
        // c2 gets no member, so it appears only under the created tab.
        write(board, 2200, new KBCardCreateMO(board, "c2", "todo", "整理需求", "待办", 2));
        write(board, 2200, new KBCardCreateMO(board, "c3", "todo", "发布", "待办", 3));
        // c3 gets this account as a member and then status 1, which puts it under the completed
        // count.
        write(board, 2210, new KBCardMemberAddMO(board, "c3", "发布", accountId));
        write(board, 2203, new KBCardStatusUpdateMO(board, "c3", 1, "发布"));
        BoardService boards = ServiceRouter.getService(accountId, BoardService.class);
        // Boards and their cards are synced for the account before the tab opens.
        boards.getBoards();
        boards.getCardsByAisle(board);

        mineTab().findViewById(R.id.stv_mine_my_card).performClick();
        MyCardActivity cards = (MyCardActivity) next();
        ViewPager pages = cards.findViewById(R.id.viewPager);
        View joined = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView();
        View created = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView();
        // Both pages fill asynchronously; the completed row appearing on both marks them as
        // loaded.
        waitFor(() -> texts(joined).contains("已完成") && texts(created).contains("已完成"));
        assertEquals("我参与的|我创建的|", texts(cards.findViewById(R.id.tabLayout)));
        // the open cards the account is on, by deadline, and a count of its completed ones; beside them the created
        assertEquals("未设置到期日(1)|写周报|周计划|待办|已完成(1)|", texts(joined));
        // c3 appears in neither open list, only in the completed counts.
        assertEquals("未设置到期日(2)|整理需求|周计划|待办|写周报|周计划|待办|已完成(1)|", texts(created));

        RecyclerView list = joined.findViewById(R.id.recyclerView);
        // The joined list has the deadline header at 0, c1 at 1 and the completed row at 2, as the
        // text above shows.
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // "已完成(1)"
        CompletedCardActivity done = (CompletedCardActivity) next();
        RecyclerView doneList = done.findViewById(R.id.recyclerView);
        // The completed page lists one card, c3.
        waitFor(() -> doneList.getAdapter().getItemCount() == 1);
        // A further idle lets the row bind its texts before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发布|[icon]已完成|周计划|待办|", texts(doneList));

        doneList.findViewHolderForAdapterPosition(0).itemView.performClick(); // a card opens its detail page
        // The detail screen is checked by class name only, not built.
        assertEquals(CardDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String fetch(String url) throws Exception {
        // A plain OkHttp GET; try-with-resources closes the response once the body has been read.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return page.body().string();
        }
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null while no toast has been shown. Toasts here use a custom view, so the message is
        // read from its content text view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(cn.valmeno.xrb.base.ui.R.id.tv_toast_content)).getText().toString();
    }

    private static WebView webViewIn(Activity activity, int container) {
        // The page's WebView is taken as the first child of the container.
        return (WebView) ((ViewGroup) activity.findViewById(container)).getChildAt(0);
    }

    @Test
    public void feedbackSavesTheQrImageToTheGallery() throws Exception {
        // Storage permissions are granted first, so saving does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mineTab().findViewById(R.id.stv_mine_feedback).performClick();
        Activity feedback = next();

        // A long press on the QR image starts the save.
        feedback.findViewById(R.id.iv_qr_code).performLongClick();
        waitFor(() -> "保存成功".equals(toast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        // Exactly one file is expected in the public DCIM folder; its name ends in _qr_code.png
        // and it decodes as an image.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_qr_code.png"));
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).getWidth() > 0);
    }

    @Test
    public void helpOpensItsPageTheGuideVideoIsFetchedAndPlayedAndNoticeSettingsOpen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View tab = mineTab();
        tab.findViewById(R.id.stv_mine_help_center).performClick();
        // The help screen loads its page into the web view in its container, so the last loaded
        // URL is the backend's help page.
        String help = shadowOf(webViewIn(next(), cn.valmeno.xrb.base.ui.R.id.webview_container)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + backend.port() + "/help/index.html", help);
        // Fetching the URL over HTTP shows the backend actually serves that page.
        assertTrue(fetch(help).contains("<title>帮助中心</title>"));

        tab.findViewById(R.id.stv_mine_guide_video).performClick();
        // The video is downloaded before the view intent is started, so the intent is awaited.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The account's KV store keeps the downloaded file's path under guide_video_path, and the
        // intent's data must end with that file's name.
        String video = ServiceRouter.getService(accountId, KVService.class).get("guide_video_path");
        assertTrue(play.getData().toString().endsWith(new File(video).getName()));
        assertEquals("placeholder /static/guide.mp4 of the backend replacement", new String(Files.readAllBytes(new File(video).toPath()), StandardCharsets.UTF_8));

        // With notifications switched off, the settings row offers to turn them on.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        tab.findViewById(R.id.stv_mine_setting).performClick();
        Activity settings = next();
        waitFor(() -> settings.findViewById(R.id.siv_notice_setting) != null);
        assertTrue(texts(settings.findViewById(R.id.siv_notice_setting)).contains("点击去开启"));
        settings.findViewById(R.id.siv_notice_setting).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent notices = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notices.getAction());
        assertEquals(app.getPackageName(), notices.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // turned on there, the system's page comes back (as it always does, cancelled) and the item says so
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // Several screens may have been started for a result. The loop skips ahead to the
        // notification settings request, since receiveResult must match it.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        while (!Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(request.getAction())) {
            request = shadowOf(settings).getNextStartedActivityForResult().intent;
        }
        // The result is a cancel, so the row has to re-check whether notifications are enabled
        // rather than rely on the result code.
        shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(texts(settings.findViewById(R.id.siv_notice_setting)).contains("已开启"));
    }

    @Test
    public void goPayOpensTheVipPageWhoseBridgeShowsItsToast() throws Exception {
        mineTab().findViewById(R.id.btn_go_pay).performClick();
        Activity vip = next();
        assertEquals(WebViewActivity.class, vip.getClass());
        WebView page = webViewIn(vip, cn.valmeno.xrb.webview.R.id.webview_container);
        String url = shadowOf(page).getLastLoadedUrl();
        // The VIP page URL carries the ticket as a query parameter after the hash route.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + backend.port() + "/vip/#/pages/index/index?ticket="));

        // the page as the web view gets it: its title, and the call its button makes first
        String html = fetch(url);
        assertTrue(html.contains("<title>高级版</title>"));
        // The lazy group captures the first argument the page's HTML passes to
        // KanbanJsBridge._invoke.
        Matcher call = Pattern.compile("KanbanJsBridge\\._invoke\\('(.*?)'\\)").matcher(html);
        assertTrue(call.find());
        // as the engine runs it: the page has loaded, the view gives it the bridge, the button's call goes through it
        WebChromeClient engine = shadowOf(page).getWebChromeClient();
        // Progress 100 marks the page as loaded, and the view then evaluates the script that
        // defines the bridge.
        engine.onProgressChanged(page, 100);
        // The injected _invoke passes its argument to prompt behind a fixed first argument, which
        // group 1 captures.
        Matcher bridge = Pattern.compile("KanbanJsBridge\\._invoke=function\\(a\\)\\{return prompt\\('(.*?)',a\\)")
                .matcher(shadowOf(page).getLastEvaluatedJavascript());
        assertTrue(bridge.find());
        // The bridge message goes in as the prompt's message and the page's call as its default
        // value; true means the chrome client handled the prompt.
        assertTrue(engine.onJsPrompt(page, url, bridge.group(1), call.group(1), new JsPromptResult(result -> { })));
        waitFor(() -> "正在打开支付宝".equals(toast()));
        // a call that brings no params is still answered
        assertTrue(engine.onJsPrompt(page, url, bridge.group(1), "{\"funName\":\"tradePay\",\"tag\":\"pay\"}", new JsPromptResult(result -> { })));
        // The answer to a call without params is evaluated back into the page and carries "Params
        // is empty".
        waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("Params is empty"));
    }

    /** Taps the shown text view of the window that reads text (a popup's button). */
    private static void tap(View root, String text) {
        View found = find(root, text);
        // The assertion message is the text searched for, so an absent button names itself in the
        // failure.
        assertNotNull(text, found);
        found.performClick();
    }

    private static View find(View view, String text) {
        // isShown also checks every ancestor, so a hidden branch is skipped whole.
        if (!view.isShown()) return null;
        // contentEquals compares characters with any CharSequence, styled text included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                // Depth-first, so the first match in child order wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aboutShowsTheVersionAndANewerOneOnTheServerIsOfferedAndDownloaded() throws Exception {
        JsonObject newer = new JsonObject();
        newer.addProperty("title", "新版本");
        newer.addProperty("content", "修复了若干问题");
        newer.addProperty("versionName", "9.9.9");
        newer.addProperty("versionCode", 999);
        // The APK URL points at the local backend, whose file the download must fetch.
        newer.addProperty("url", "http://127.0.0.1:" + backend.port() + "/app.apk");
        // The store's version record is what the check reads; its versionName also names the
        // downloaded file.
        backend.store().version = newer;
        // the update module, as the app's next start after the agreement brings it up
        ServiceRouter.getService(UpdateInitializeService.class).excInitialize(app);

        mineTab().findViewById(R.id.stv_mine_about).performClick();
        Activity about = next();
        waitFor(() -> about.findViewById(R.id.tv_version) != null);
        // The about screen shows this build's own version.
        assertTrue(texts(about.findViewById(R.id.tv_version)).startsWith("Version 1.0.0"));
        VersionChecker.getInstance(app).checkVersion(app); // the app's check, made every 10 minutes
        // The row changes only after the check's answer has arrived.
        waitFor(() -> texts(about.findViewById(R.id.siv_version)).contains("有可更新的版本"));

        // two seconds later the update popup shows on the screen in front; its download fetches the APK
        waitFor(() -> find(about.getWindow().getDecorView(), "立即更新") != null);
        assertTrue(texts(about.getWindow().getDecorView()).contains("新版本|修复了若干问题|"));
        tap(about.getWindow().getDecorView(), "立即更新");
        // Robolectric records the started service without running it, so it is built and started
        // by hand below.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        Field roots = FileProvider.class.getDeclaredField("sCache"); // an earlier test's folders, kept in a static
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The file is named 看板 plus the versionName plus .apk, here 看板9.9.9.apk.
        assertEquals("看板9.9.9.apk", FileUtils.targetFile.getName());
        assertEquals("placeholder /app.apk of the backend replacement",
                new String(Files.readAllBytes(FileUtils.targetFile.toPath()), StandardCharsets.UTF_8));
    }

    /** The settings page, opened from the account at the top of the mine tab, once it shows the account. */
    private Activity settings(View tab) throws InterruptedException {
        // The account block at the top of the tab opens the settings page.
        tab.findViewById(R.id.cl_user_avatar_root).performClick();
        Activity settings = next();
        // The test waits until the name row holds 用户 before it uses the page.
        waitFor(() -> texts(settings.findViewById(R.id.siv_user_name)).contains("用户"));
        return settings;
    }

    @Test
    public void aNewNameAndACroppedAvatarReachTheServerAndTheTabAndAnEmptyNameIsRefused() throws Exception {
        View tab = mineTab();
        Activity settings = settings(tab);
        settings.findViewById(R.id.siv_user_name).performClick();
        waitFor(() -> settings.findViewById(R.id.et_name) != null);
        EditText name = settings.findViewById(R.id.et_name);
        // A name of a single space is refused, so whitespace alone does not count as a name.
        name.setText(" ");
        settings.findViewById(R.id.top_right_btn_ok).performClick();
        waitFor(() -> "请输入昵称".equals(toast()));
        Thread.sleep(600); // "完成" takes one tap per 500 ms
        name.setText("周一");
        settings.findViewById(R.id.top_right_btn_ok).performClick();
        waitFor(() -> texts(settings.findViewById(R.id.siv_user_name)).contains("周一"));
        // The success toast comes together with the updated row.
        assertEquals("修改成功!", toast());
        // The main tab shows the new name too, in full since it is short.
        waitFor(() -> ((TextView) tab.findViewById(R.id.tv_user_name)).getText().toString().equals("周一"));

        // the album hands back the square it cropped: uploaded to the object store, it becomes the avatar
        Bitmap square = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A 64 by 64 square of one colour, saved as PNG in the cache folder, is the file the
        // album's result points to.
        square.eraseColor(Color.rgb(44, 107, 246));
        File cropped = new File(app.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        settings.findViewById(R.id.stv_user_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The avatar row may start other screens for a result first, so the loop skips ahead to
        // the AlbumActivity request.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        while (!pick.getComponent().getClassName().equals(AlbumActivity.class.getName())) {
            pick = shadowOf(settings).getNextStartedActivityForResult().intent; // the screens opened before it
        }
        // The album's result carries the cropped file's path under KEY_CROP_RESULT_PATH.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("KEY_CROP_RESULT_PATH", cropped.getPath()));
        UserService users = ServiceRouter.getService(accountId, UserService.class);
        // Once the upload is done, the avatar becomes a URL under the backend's /oss/ path.
        waitFor(() -> users.obtainMyAccountInfo().getAvatar().startsWith("http://127.0.0.1:" + backend.port() + "/oss/"));
        try (Response avatar = new OkHttpClient().newCall(new Request.Builder().url(users.obtainMyAccountInfo().getAvatar()).build()).execute()) {
            // The bytes served at that URL must equal the PNG file byte for byte.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), avatar.body().bytes());
        }
    }

    /** WeChat on this device, signed with the certificate the WeChat SDK checks for (read from the SDK). */
    private void installWeChat() throws Exception {
        String sdk;
        try (InputStream in = IWXAPI.class.getResourceAsStream("WXApiImplComm.class")) {
            // ISO-8859-1 maps each byte to one char, so the class file can be scanned with a regex
            // without losing bytes.
            sdk = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // Takes the first lowercase hex run in the SDK class that starts with the pattern's prefix
        // and has at least 206 characters.
        Matcher certificate = Pattern.compile("308202[0-9a-f]{200,}").matcher(sdk);
        assertTrue(certificate.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(certificate.group())};
        // Installing the package in the shadow package manager makes WeChat present on the device
        // with that signature.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer to the app's sign-in request, granted, as WeChat sends it. */
    private void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "login";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + AppConfig.weChatAppId;
        args.bundle = answer;
        // The send starts an activity in this app's package; the loop below skips other started
        // activities until it reaches the WXEntryActivity intent.
        MMessageActV2.send(app, args);
        Intent entry = shadowOf(app).getNextStartedActivity();
        while (!entry.getComponent().getClassName().equals(WXEntryActivity.class.getName())) entry = shadowOf(app).getNextStartedActivity();
        // Building the entry screen with that intent hands the answer to the app.
        open(WXEntryActivity.class, entry);
    }

    @Test
    public void weChatIsBoundWithWeChatsAnswerAndUnbound() throws Exception {
        installWeChat();
        Activity settings = settings(mineTab());
        // Before binding, the row reads 未绑定.
        assertEquals("微信|未绑定|", texts(settings.findViewById(R.id.siv_bind_wechat)));
        settings.findViewById(R.id.siv_bind_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The code includes the account id, so the stored open id can be checked exactly.
        weChatAnswers("wx-" + accountId);
        waitFor(() -> texts(settings.findViewById(R.id.siv_bind_wechat)).equals("微信|微信用户|"));
        assertEquals("绑定成功!", toast());
        // The open id the backend stores equals the code WeChat answered with.
        assertEquals("wx-" + accountId, ServiceRouter.getService(accountId, UserService.class).obtainMyAccountInfo().getWxOpenId());

        // The row accepts one tap per 500 ms, so 600 ms pass before the unbind tap.
        Thread.sleep(600); // one tap per 500 ms
        settings.findViewById(R.id.siv_bind_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(settings.getWindow().getDecorView()).contains("解绑微信|"));
        // The dialog's 确定 button is found by its text and tapped.
        tap(settings.getWindow().getDecorView(), "确定");
        waitFor(() -> texts(settings.findViewById(R.id.siv_bind_wechat)).equals("微信|未绑定|"));
    }

    @Test
    public void aNewPhoneConfirmedByItsCodeReplacesTheOldOneAndAWrongCodeIsRefused() throws Exception {
        Activity settings = settings(mineTab());
        // For example, 13912345678 shows as 139****5678.
        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        assertEquals("手机号|" + masked + "|", texts(settings.findViewById(R.id.siv_phone_number)));
        settings.findViewById(R.id.siv_phone_number).performClick();
        Activity change = next();
        waitFor(() -> change.findViewById(R.id.ll_update_phone_btn) != null);
        change.findViewById(R.id.ll_update_phone_btn).performClick();
        waitFor(() -> change.findViewById(R.id.et_input) != null);
        // Only the prefix changes: 13912345678 becomes 13712345678.
        String newPhone = "137" + phone.substring(3);
        ((EditText) change.findViewById(R.id.et_input)).setText(newPhone);
        change.findViewById(R.id.ll_next_step).performClick();
        waitFor(() -> change.findViewById(R.id.input_code) != null);
        // The backend store gives the code it issued for the new number.
        String code = backend.store().smsCode(newPhone);

        FourEditLayout input = change.findViewById(R.id.input_code);
        // "1111" is typed when the real code is "0000", so the typed code always differs from the
        // real one.
        input.setValue(code.equals("0000") ? "1111" : "0000");
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code must leave the page open.
        assertTrue(!change.isFinishing());
        // the wrong code is deleted first: typed over a full code, each changed digit sends the four as they stand
        for (int box : new int[]{cn.valmeno.xrb.base.ui.R.id.edt_input_four, cn.valmeno.xrb.base.ui.R.id.edt_input_three,
                cn.valmeno.xrb.base.ui.R.id.edt_input_two, cn.valmeno.xrb.base.ui.R.id.edt_input_one}) {
            ((EditText) input.findViewById(box)).setText("");
        }
        // With all four boxes cleared, the correct code goes in fresh.
        input.setValue(code);
        // The page finishing marks the change as accepted.
        waitFor(change::isFinishing);
        assertEquals("更换成功", toast());
        assertEquals(newPhone, ServiceRouter.getService(accountId, UserService.class).obtainMyAccountInfo().getMobile());
        // opened again, the phone page shows the new number
        settings.findViewById(R.id.siv_phone_number).performClick();
        Activity again = next();
        waitFor(() -> again.findViewById(R.id.tv_phone_number) != null);
        // The new number is shown masked, for example 137****5678.
        waitFor(() -> ((TextView) again.findViewById(R.id.tv_phone_number)).getText().toString().equals("137****" + newPhone.substring(7)));
    }

    @Test
    public void logOutSignsThisDeviceOutAndReturnsToTheLoginScreen() throws Exception {
        ServiceRouter.getService(UpdateInitializeService.class).excInitialize(app); // as the app's next start
        // this device's push token, kept by the push module and handed to the server at sign-in
        app.getSharedPreferences("device_push_token", 0).edit().putString("push_token", "device-" + accountId).commit();
        // The same token is registered for the account in the backend's noticeTokens, so its
        // removal shows that the logout reached the server.
        JsonObject token = new JsonObject();
        token.addProperty("deviceToken", "device-" + accountId);
        backend.store().noticeTokens.put(accountId, token);

        // ARouter is set up once a process, with its application: here, this test's
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
        Activity settings = settings(mineTab());
        settings.findViewById(R.id.btn_quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's title and question confirm that the sign-out prompt is shown.
        assertTrue(texts(settings.getWindow().getDecorView()).contains("退出登录|确定要退出吗?|"));
        tap(settings.getWindow().getDecorView(), "确定");
        // The server side is checked first: the account's device token entry must disappear.
        waitFor(() -> !backend.store().noticeTokens.containsKey(accountId));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The settings page closes as the login screen opens.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deletingTheAccountWithItsCodeRemovesItSoItsPhoneSignsInAsANewAccount() throws Exception {
        Activity settings = settings(mineTab());
        // This row opens a bottom sheet dialog whose first entry is account deletion.
        settings.findViewById(R.id.setting_page_omit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's list is taken from the latest dialog shown.
        ListView sheet = ShadowDialog.getLatestDialog().findViewById(cn.valmeno.xrb.base.ui.R.id.bottom_sheet_listview);
        assertEquals("永久注销帐号|", texts(sheet.getChildAt(0)));
        sheet.getChildAt(0).performClick();
        Activity delete = next();
        RecyclerView reasons = delete.findViewById(R.id.rv_reason);
        // Reasons load asynchronously, so the test waits for position 0 before picking the first
        // reason.
        waitFor(() -> reasons.findViewHolderForAdapterPosition(0) != null);
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        delete.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> delete.findViewById(R.id.ll_confirm) != null);
        delete.findViewById(R.id.ll_confirm).performClick();
        waitFor(() -> delete.findViewById(R.id.input_code) != null);
        // The code the backend issued for the account's phone.
        String code = backend.store().smsCode(phone);

        FourEditLayout input = delete.findViewById(R.id.input_code);
        // As before, the typed code always differs from the real one.
        input.setValue(code.equals("0000") ? "1111" : "0000");
        // On this page the code is sent by tapping the confirm button rather than when the boxes
        // fill.
        tap(delete.getWindow().getDecorView(), "确认注销");
        waitFor(() -> "验证码错误".equals(toast()));
        input.setValue(code);
        tap(delete.getWindow().getDecorView(), "确认注销");
        waitFor(() -> "注销成功".equals(toast()));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // After deletion the app starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Signing in again with the same phone and suffix 2 must register a new account with a
        // different id, so the old account is gone.
        UserLoginR again = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ("secverify:" + phone + ":2", "op", "CM", "device-1", null, null)).blockingFirst().getData();
        assertTrue(again.getNewRegister());
        assertTrue(!again.getUser().getId().equals(accountId));
    }
}
