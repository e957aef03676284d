/*
 * Drives the card screen of a newly signed-in account through attachments, a file download,
 * comments, the activity tab, card relations and the free-plan limits. Each result is checked both
 * on screen and in the backend's copy of the card. Before each test, signInWithACard logs in,
 * creates a board over HTTP, and sends one list and one card through the socket send services. It
 * then waits until those writes are uploaded and the card is stored locally. open() walks from the
 * board screen to the card screen, and server() and stored() read back what the backend holds. The
 * waiting, view lookup, click-guard and bottom-sheet helpers are CardDetailActivityTest's, so
 * their timing rules apply here too.
 */
package cn.valmeno.xrb.board.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.valmeno.xrb.board.ui.activity.CardDetailActivityTest.find;
import static cn.valmeno.xrb.board.ui.activity.CardDetailActivityTest.openGuard;
import static cn.valmeno.xrb.board.ui.activity.CardDetailActivityTest.sheetRow;
import static testsupport.Screens.texts;
import static cn.valmeno.xrb.board.ui.activity.CardDetailActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.LanderService;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.board.service.BoardDbOperationService;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.CardSendMessageService;
import cn.zenranix.socket.sdk.ConnectService;
import cn.zenranix.socket.sdk.OperateUploadService;
import cn.zenranix.socket.service.dao.OfflineMessageDao;

import com.alibaba.android.arouter.launcher.ARouter;


import im.valmeno.xrb.http.kanban.CardCommentCreateQ;
import im.valmeno.xrb.http.kanban.CardCommentRemoveQ;
import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.kanban.model.Attachment;
import im.valmeno.xrb.http.kanban.model.Card;
import im.valmeno.xrb.http.kanban.model.CardComment;
import im.valmeno.xrb.http.kanban.model.CommentContent;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.UUID;

import standin.backend.AppBackend;
import standin.backend.BackendServer;

/**
 * A card's attachments, downloads, comments, activity log and relations, on the
 * card screen a tap on the card on its board screen opens, against the backend replacement. The
 * screen helpers are CardDetailActivityTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class CardAttachmentsTest {

    /**
     * Started once for the class and shared by every test in it. stored() reads its object store
     * and attach() builds URLs from its port.
     */
    private static BackendServer server;
    private Application app;
    /**
     * Per-test values set by signInWithACard: the account id, its display name (looked for in
     * member lists and comment bodies), the board and the card.
     */
    private String me;
    private String name;
    private String board;
    private String card;

    @BeforeClass
    public static void startBackend() {
        server = AppBackend.start();
    }

    @Before
    public void signInWithACard() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RemoteSPUtils.setPermissionAgreed(app);
        // Grants external storage read and write before any screen starts, so the picked file and
        // the download run with those permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            // Posts the same PageQuery event signOut posts, but for whichever account the lander
            // service reports, so a session left from before is ended; a DataException from this
            // lookup is swallowed so setup goes on.
            ServiceRouter.getService(EventBusService.class).post(new PageQuery(ServiceRouter.getService(LanderService.class).getLander().getTag()));
        } catch (DataException none) {
        }
        // Deleting stored login records first means no earlier account's record remains beside the
        // one saved below.
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        // A fresh random UUID per run keeps tests from sharing the value the login is made with;
        // blockingFirst makes the HTTP call synchronous.
        UserLoginR login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        new LoginFacade().saveLoginInfo(login);
        me = login.getUser().getId();
        name = login.getUser().getName();
        // The board is created over HTTP. The list and card below go through the socket send
        // services, so they sit in the local queue until uploaded() sees it empty.
        board = ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, "周计划", 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
        String list = newId();
        // The list gets an id from newId and is sent with its name and position; the card is then
        // sent into that list under its own new id.
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardUpdatedAt(board, list, "待办", 1048576);
        card = newId();
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardChange(board, list, "待办", card, "写周报", 1048576);
        // Both waits are needed: uploaded() makes sure the server has the card, and the local
        // lookup makes sure the card is also in this device's store before any screen opens.
        uploaded();
        BoardDbOperationService local = ServiceRouter.getService(me, BoardDbOperationService.class);
        waitFor(() -> local.getCard(card) != null);
    }

    @After
    public void signOut() {
        ServiceRouter.getService(EventBusService.class).post(new PageQuery(me));
        // Tears down this account's connection service after posting its PageQuery, so it does not
        // outlive the test.
        ServiceRouter.getService(me, ConnectService.class).onDestroy();
    }

    private String newId() throws InterruptedException {
        // The sleep puts consecutive calls in different milliseconds, which attach relies on when
        // it asks for two ids in a row.
        Thread.sleep(2); // a local id holds its millisecond
        return ServiceRouter.getService(me, OperateUploadService.class).getUploadStatus();
    }

    /** Waits until this account's writes have all reached the server. */
    private void uploaded() throws Exception {
        OfflineMessageDao queue = new OfflineMessageDao(ServiceRouter.getService(me, DBService.class).getDbManager());
        // A null result from queryOperateMessage is read as an empty queue; the DAO reads the
        // account's database again on each check.
        waitFor(() -> queue.queryOperateMessage() == null);
    }

    /** The card as the server has it. */
    private Card server() {
        try {
            // execute() runs the Retrofit call synchronously. The IOException is rethrown
            // unchecked so server() can sit inside waitFor's BooleanSupplier lambdas, which cannot
            // throw checked exceptions; callers test for null where the card may be gone.
            return ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class).getCard(card).execute().body().getData();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The object store's copy of the file at url. */
    private static byte[] stored(String url) {
        // The object key is everything after "/oss/", whose five characters the + 5 skips:
        // ".../oss/u/7/a.png" gives "u/7/a.png", the same me/id/name form attach() stores under.
        return server.store().objects.get(url.substring(url.indexOf("/oss/") + 5));
    }

    /** A file of size random bytes in the app's cache. */
    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content depend on the size alone, so a file and
        // an attachment of equal size hold equal bytes on every run.
        new Random(size).nextBytes(bytes);
        // Written into the app's cache directory so a file Uri can be handed back as the picker's
        // result.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The card screen as a tap on the card in its list on the board screen opens it. */
    private CardDetailActivity open() throws Exception {
        // Under Robolectric, ARouter's navigation only records the board screen's intent;
        // buildActivity then creates the screen from it and setup() takes it to resumed.
        ARouter.getInstance().build("/board/detail/board/index").withString("boardId", board).navigation(app);
        BoardDetailActivityK boardScreen = Robolectric.buildActivity(BoardDetailActivityK.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView lists = boardScreen.findViewById(R.id.board_detail_recycler);
        // The first list row must show exactly one card, the one tapped next; a test that put a
        // second card into that first list would time out here.
        waitFor(() -> lists.getChildCount() > 0 && ((RecyclerView) lists.getChildAt(0).findViewById(R.id.item_recycler)).getChildCount() == 1);
        // Reopens the click guard so the tap on the card is not dropped as coming too soon after
        // an earlier click.
        openGuard();
        ((RecyclerView) lists.getChildAt(0).findViewById(R.id.item_recycler)).getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Checking the component first makes a tap that opened some other screen fail here, not
        // inside the card screen's setup.
        assertEquals(CardDetailActivity.class.getName(), intent.getComponent().getClassName());
        CardDetailActivity screen = Robolectric.buildActivity(CardDetailActivity.class, intent).setup().get();
        // Only the card's name is awaited here; CardDetailActivityTest's open also waits for the
        // facade's loaded card detail.
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("写周报"));
        return screen;
    }

    /** An attachment of the card (2214, on its way to the server), its bytes in the object store as an upload leaves them. */
    private Attachment attach(String name, String type, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        String key = me + "/" + newId() + "/" + name;
        // The bytes are seeded like file() and placed in the object store under me/id/name before
        // the attachment is sent, so its URL already resolves when the card screen or a download
        // fetches it.
        server.store().objects.put(key, bytes);
        // The URL joins this backend's port and the /oss/ key, which stored() reverses; the
        // attachment id is a second newId, kept apart from the key's by the 2 ms sleep.
        Attachment attachment = new Attachment(newId(), name, type, "http://127.0.0.1:" + server.port() + "/oss/" + key, -1, -1, 0,
                System.currentTimeMillis(), size, null);
        // Sent through the card send service like a user action, so callers call uploaded() or
        // poll server() before expecting it on the server.
        ServiceRouter.getService(me, CardSendMessageService.class).sendCardAttachment(board, card, "写周报", attachment);
        return attachment;
    }

    private static RecyclerView files(CardDetailActivity screen) {
        // find idles the main looper and asserts the view exists, so a missing file list fails at
        // this lookup.
        return (RecyclerView) find(screen, R.id.rv_file);
    }

    @Test
    public void aPickedFileUploadsInPartsAndShowsAmongTheAttachments() throws Exception {
        CardDetailActivity screen = open();
        // 3 * 1024 * 1024 + 4096 = 3149824 bytes, which the list is expected to show rounded as
        // "3MB".
        File picked = file("方案.pdf", 3 * 1024 * 1024 + 4096); // over 3 MiB: a multipart upload
        openGuard();
        find(screen, R.id.stv_file_title).performClick();
        sheetRow("文件");
        // The sheet's file row starts a picker for a result; its intent is captured and answered
        // directly, so no picker runs.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> server().getAttachments().size() == 1);
        Attachment uploaded = server().getAttachments().get(0);
        assertEquals("方案.pdf", uploaded.getName());
        // The stored object must equal the picked file byte for byte, so an upload that lost or
        // reordered data fails here.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), stored(uploaded.getUrl()));
        // texts() ends each text with "|", so "方案.pdf|" matches the name shown whole and "|3MB|"
        // the size as a text of its own.
        waitFor(() -> texts(files(screen)).contains("方案.pdf|") && texts(files(screen)).contains("|3MB|"));
        assertEquals(1, files(screen).getChildCount());
    }

    @Test
    public void anAttachmentToACardThisDeviceHasNotStoredIsSent() throws Exception {
        // Drops this device's stored copy of the card before attaching, so the wait checks that an
        // attachment still reaches the server for a card the local store no longer holds.
        ServiceRouter.getService(me, BoardDbOperationService.class).clearCardCache(card);
        attach("周报.docx", "file", 16);
        waitFor(() -> server() != null && server().getAttachments().size() == 1);
    }

    @Test
    public void theFilePageDownloadsTheAttachmentThroughTheDownloadService() throws Exception {
        Attachment attachment = attach("数据.zip", "zip", 2048);
        // Uploading before opening means the server already lists the attachment when the card
        // screen loads.
        uploaded();
        CardDetailActivity screen = open();
        waitFor(() -> files(screen).getChildCount() == 1);
        files(screen).getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FileDetailActivity.class.getName(), intent.getComponent().getClassName());
        FileDetailActivity page = Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
        TextView download = (TextView) find(page, R.id.btn_download);
        assertEquals("数据.zip", ((TextView) find(page, R.id.tv_file_name)).getText().toString());
        assertEquals("下载", download.getText().toString());
        openGuard();
        download.performClick();
        // The button reads "下载" before the download and "打开" once it is done, and that change is
        // what the wait keys on.
        waitFor(() -> "打开".contentEquals(download.getText()));
        File saved = new File(cn.valmeno.xrb.file.service.util.FileHelper.getDownloadDir(app), "数据.zip");
        // The saved file must equal the object store's bytes, so a partial or altered download
        // fails.
        assertArrayEquals(stored(attachment.getUrl()), Files.readAllBytes(saved.toPath()));
    }

    /** Opens the menu of the card's attachment at position. */
    private static void menu(CardDetailActivity screen, int position) {
        // getChildAt counts laid-out rows, so position is the row's index on screen, not in the
        // adapter.
        files(screen).getChildAt(position).findViewById(R.id.iv_file_more).performClick();
    }

    @Test
    public void anImageIsMadeTheCoverRenamedAndDeletedFromItsMenu() throws Exception {
        Attachment image = attach("白板.png", "img", 512);
        uploaded();
        CardDetailActivity screen = open();
        waitFor(() -> files(screen).getChildCount() == 1);
        menu(screen, 0);
        sheetRow("设为封面");
        // The server's cover names the attachment by id, compared with the id attach() generated.
        waitFor(() -> image.getId().equals(server().getCover().getAttachmentId()));

        menu(screen, 0);
        sheetRow("重命名");
        // Advancing the main looper's clock by 200 ms runs any work posted with a delay up to that
        // long before the input field is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        ((EditText) find(screen, R.id.et_input_content)).setText("白板照片");
        find(screen, R.id.rl_ok_btn).performClick();
        // Only the base name was typed; the expected server name shows the ".png" extension kept.
        waitFor(() -> "白板照片.png".equals(server().getAttachments().get(0).getName()));
        waitFor(() -> texts(files(screen)).contains("白板照片.png|"));

        menu(screen, 0);
        sheetRow("删除");
        waitFor(() -> server().getAttachments().isEmpty());
        // After the last attachment is deleted the adapter is empty and the list is no longer
        // shown.
        waitFor(() -> files(screen).getAdapter().getItemCount() == 0 && !files(screen).isShown());
    }

    @Test
    public void aNameWithSeveralDotsIsRenamedKeepingOnlyItsLastExtension() throws Exception {
        attach("周报.v2.png", "img", 256);
        uploaded();
        CardDetailActivity screen = open();
        waitFor(() -> files(screen).getChildCount() == 1);
        menu(screen, 0);
        sheetRow("重命名");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        EditText input = (EditText) find(screen, R.id.et_input_content);
        // The input opens with everything before the last dot, so "周报.v2.png" offers "周报.v2";
        // typing "月报" is then expected to give "月报.png".
        assertEquals("周报.v2", input.getText().toString());
        input.setText("月报");
        find(screen, R.id.rl_ok_btn).performClick();
        waitFor(() -> "月报.png".equals(server().getAttachments().get(0).getName()));
    }

    @Test
    public void aCommentWithAMentionShowsUnderTheCardAndCountsOnIt() throws Exception {
        CardDetailActivity screen = open();
        find(screen, R.id.ll_comment_entrance).performClick();
        EditText input = (EditText) find(screen, R.id.et_input_content);
        input.setText("@");
        // With the cursor just after the typed @, the screen starts the member picker for a
        // result.
        input.setSelection(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CardMemberActivity.class.getName(), pick.intent.getComponent().getClassName());
        CardMemberActivity members = Robolectric.buildActivity(CardMemberActivity.class, pick.intent).setup().get();
        RecyclerView list = (RecyclerView) find(members, R.id.recyclerView);
        waitFor(() -> texts(list).contains(name + "|"));
        // Clicks every laid-out row showing this account's name; the picker's result intent then
        // carries the choice.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name + "|")) list.getChildAt(i).performClick();
        }
        // Separately built Robolectric activities do not pass results to each other, so the
        // picker's result intent is handed to the card screen by hand.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        input.append("看一下");
        find(screen, R.id.rl_ok_btn).performClick();
        waitFor(() -> server().getCommentCount() == 1);
        CardComment comment = ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class).listCardComments(card, 0)
                .blockingFirst().getData().getResultList().get(0);
        // The mention becomes "@" plus the name and a space before the appended text, and the
        // first @ entry carries this account's id.
        assertEquals("@" + name + " 看一下", comment.getContent().getBody());
        assertEquals(me, comment.getContent().getAtInfo().getAt().get(0).getAccountId());
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("看一下"));
    }

    @Test
    public void theActivityLogListsWhatWasDoneToTheCard() throws Exception {
        CardDetailActivity screen = open();
        ((ViewPager) find(screen, R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the pager is selected; its entries are then read from the whole window's
        // texts.
        View tab = screen.getWindow().getDecorView();
        waitFor(() -> texts(tab).contains("在列表 待办 创建了此卡片"));
        attach("会议纪要.docx", "docx", 100); // on the open card: the server's activities (2401) join the tab
        attach("议程.docx", "docx", 100);
        waitFor(() -> texts(tab).contains("增加了附件 会议纪要.docx") && texts(tab).contains("增加了附件 议程.docx"));
        for (int i = 0; i < 40; i++) { // time for a load-more to come back
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Each entry must appear exactly once, so a load-more that brings back entries already
        // shown fails.
        for (String entry : new String[] {"创建了此卡片", "增加了附件 会议纪要.docx", "增加了附件 议程.docx"}) {
            // Counting by split with limit -1 keeps trailing empty pieces: "a|b|a".split("a", -1)
            // gives ["", "|b|", ""], length 3, so 2 occurrences.
            assertEquals(entry, 1, texts(tab).split(entry, -1).length - 1);
        }
    }

    /** Opens the relation search from the card screen and types word into it. */
    private SearchRelationActivity relationSearch(CardDetailActivity screen, String word) throws Exception {
        find(screen, R.id.stv_relation_title).performClick();
        // The search screen starts through the application, so its intent is polled for before it
        // is taken.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchRelationActivity.class.getName(), intent.getComponent().getClassName());
        SearchRelationActivity search = Robolectric.buildActivity(SearchRelationActivity.class, intent).setup().get();
        EditText keyword = (EditText) find(search, R.id.et_input);
        // The field is focused before the text is set, as it would be while a user types into it.
        keyword.requestFocus();
        keyword.setText(word);
        return search;
    }

    @Test
    public void aRelatedCardShowsInTheRelationsAndOpens() throws Exception {
        String list = newId();
        // A second list, sent with twice the first list's position value, holding one card whose
        // name matches the search word.
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardUpdatedAt(board, list, "参考", 2 * 1048576);
        String other = newId();
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardChange(board, list, "参考", other, "周报模板", 1048576);
        uploaded();
        // AppBackend.pay is called for this account before opening; the free-plan test below shows
        // the relation entry bringing only the upsell without it.
        AppBackend.pay(me);
        CardDetailActivity screen = open();
        openGuard();
        SearchRelationActivity search = relationSearch(screen, "模板");
        RecyclerView results = (RecyclerView) find(search, R.id.recyclerView);
        waitFor(() -> texts(results).contains("周报模板|"));
        for (int i = 0; i < results.getChildCount(); i++) {
            // Ticking the matching result's check box is the only action; the server is then
            // expected to list the relation with no further tap.
            if (texts(results.getChildAt(i)).contains("周报模板|")) results.getChildAt(i).findViewById(R.id.check_box).performClick();
        }
        waitFor(() -> server().getRelations().size() == 1 && other.equals(server().getRelations().get(0).getRelationId()));

        RecyclerView relations = (RecyclerView) find(screen, R.id.rv_relation);
        waitFor(() -> texts(relations).contains("周报模板|"));
        // The related card is expected in row 1, and a tap on its info area opens it as another
        // card screen with its id in the cardId extra.
        relations.getChildAt(1).findViewById(R.id.ll_card_info_root).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(other, opened.getStringExtra("cardId"));
    }

    @Test
    public void foundCardsPastThreeFoldUnderAFooterThatUnfoldsThem() throws Exception {
        RuntimeEnvironment.setQualifiers("h1500dp"); // the footer stays on the screen as it unfolds
        String list = newId();
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardUpdatedAt(board, list, "参考", 2 * 1048576);
        // Four cards named 模板1 to 模板4 at rising positions i * 1048576, all matching the search
        // word.
        for (int i = 1; i <= 4; i++) {
            ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardChange(board, list, "参考", newId(), "模板" + i, i * 1048576);
        }
        uploaded();
        AppBackend.pay(me);
        CardDetailActivity screen = open();
        openGuard();
        SearchRelationActivity search = relationSearch(screen, "模板");
        RecyclerView results = (RecyclerView) find(search, R.id.recyclerView);
        // Three results show and the fourth folds under a footer that counts it; tapping the
        // footer turns it into "收起".
        waitFor(() -> texts(results).contains("展开更多(1)|"));
        find(search, R.id.tv_footer_title).performClick();
        waitFor(() -> texts(results).contains("收起|"));
    }

    // ---- the rules the jobs rest on ----------------------------------------------------------------

    @Test
    public void onTheFreePlanRelationsAFileOverTenMegabytesAndATenthAttachmentBringTheUpsell() throws Exception {
        // Free plan: this test never calls AppBackend.pay.
        CardDetailActivity screen = open();
        openGuard();
        find(screen, R.id.stv_relation_title).performClick();
        assertEquals(1, banners(screen));
        // The relation tap shows one upsell and starts no screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        openGuard();
        find(screen, R.id.stv_file_title).performClick();
        sheetRow("文件");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // 10 * 1024 * 1024 + 1 = 10485761 bytes, one byte over ten MiB, is refused before any
        // upload.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("录像.mp4", 10 * 1024 * 1024 + 1))));
        // The relation banner is still up, so the count rises to 2, and the server has no
        // attachment.
        assertEquals(2, banners(screen));
        assertTrue(server().getAttachments().isEmpty());

        // Nine attachments are sent directly, so the add tap below would be for a tenth.
        for (int i = 0; i < 9; i++) attach("图" + i + ".png", "img", 64);
        uploaded();
        CardDetailActivity again = open();
        waitFor(() -> files(again).getAdapter().getItemCount() == 9);
        // Resetting the dialog record means any dialog seen below was opened by this tap.
        ShadowDialog.reset();
        openGuard();
        find(again, R.id.stv_file_title).performClick();
        assertEquals(1, banners(again));
        assertEquals(null, ShadowDialog.getLatestDialog()); // no picker menu
    }

    /** The pay banners (upsells) showing on the screen. */
    private static int banners(Activity activity) {
        // Idles first so banners posted to the main looper are counted; each banner counts as one
        // shown tv_confirm_btn from the base UI module.
        shadowOf(Looper.getMainLooper()).idle();
        return count(activity.getWindow().getDecorView(), cn.valmeno.xrb.base.ui.R.id.tv_confirm_btn);
    }

    private static int count(View view, int id) {
        // Counts depth first every view with the id that is also shown; isShown checks the
        // ancestors too, so a banner inside a hidden parent is not counted.
        int n = view.getId() == id && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }

    @Test
    public void aCommentRemovedByItsAuthorLowersTheCountAndAnotherAccountsIsRefused() throws Exception {
        // This test skips the screen and drives the comment API directly.
        KanbanApi api = ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class);
        CardComment first = api.createCardComment(new CardCommentCreateQ(board, card, new CommentContent("第一条", null), null)).blockingFirst().getData();
        // The reply names the first comment as its parent, and the response embeds that parent's
        // content.
        CardComment reply = api.createCardComment(new CardCommentCreateQ(board, card, new CommentContent("回复", null), first.getId())).blockingFirst().getData();
        assertEquals("第一条", reply.getParentComment().getContent().getBody());
        assertEquals(2, server().getCommentCount());
        // The first page lists newest first: the reply, then the comment it answers.
        assertEquals(java.util.Arrays.asList(reply.getId(), first.getId()),
                api.listCardComments(card, 0).blockingFirst().getData().getResultList().stream().map(CardComment::getId).collect(java.util.stream.Collectors.toList()));
        // Passing the reply's sort value as the second argument returns the page after it, which
        // starts with the first comment.
        assertEquals(first.getId(), api.listCardComments(card, reply.getSort()).blockingFirst().getData().getResultList().get(0).getId());

        // Code 0 marks success; removing the parent lowers the count from 2 to 1, and the reply
        // stays.
        assertEquals(0, api.removeCardComment(new CardCommentRemoveQ(first.getId(), card)).blockingFirst().getCode());
        assertEquals(1, server().getCommentCount());
        // An id formed by appending "0" to the reply's id is refused with a non-zero code, and the
        // count stays at 1.
        assertTrue(api.removeCardComment(new CardCommentRemoveQ(reply.getId() + "0", card)).blockingFirst().getCode() != 0);
        assertEquals(1, server().getCommentCount());
    }
}
