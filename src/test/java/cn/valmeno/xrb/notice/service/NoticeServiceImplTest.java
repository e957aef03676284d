/*
 * Exercises a signed-in account's notice service by calling the converters it registers directly,
 * with no socket involved. Each test signs in with a new random value and looks up its services
 * under the account id the backend returns. The first test feeds the same notice twice and checks
 * the return values, the stored list and the unread count. The second feeds a notice, then a count
 * message through the user service's converter, then a later notice, and reads the count.
 */
package cn.valmeno.xrb.notice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.notification.sdk.NoticeDTO;
import cn.valmeno.xrb.notification.sdk.NoticeService;
import cn.valmeno.xrb.user.sdk.UserService;

import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;
import im.valmeno.xrb.msg.mo.AbstractBody;
import im.valmeno.xrb.msg.mo.user.NoticeCountMO;
import im.valmeno.xrb.msg.mo.user.NoticeMO;
import im.valmeno.xrb.msg.mo.user.NoticeReadMO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.jvm.functions.Function2;
import standin.backend.AppBackend;

/**
 * Notices arriving on the socket (cmd 2501) are kept once and counted unread until a read message
 * (cmd 2502) for them comes; clearing the notice tab (cmd 2503) leaves only later ones on its badge.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeServiceImplTest {

    @BeforeClass
    public static void startBackend() {
        AppBackend.start();
    }

    /**
     * Logs in on mobile, stores the returned token pair under the new account id, and syncs the
     * account's own info. The assertion makes sure that sync answers for the same account before
     * any notice is fed.
     */
    private static String signIn() {
        LoginApi api = ServiceRouter.getService(HttpService.class).create(LoginApi.class);
        UserLoginR login = api.loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        String id = login.getUser().getId();
        ServiceRouter.getService(id, TokenService.class).setToken(login.getAccessToken(), login.getRefreshToken());
        assertEquals(id, ServiceRouter.getService(id, UserService.class).syncUserSelfInfo().getAccountId());
        return id;
    }

    @Test
    public void aNoticeIsKeptOnceAndCountedUnreadUntilItIsRead() {
        String id = signIn();
        NoticeService notices = ServiceRouter.getService(id, NoticeService.class);
        // Maps a command number to a handler that takes the account id and a message body and
        // returns a Boolean.
        Map<Integer, Function2<String, AbstractBody, Boolean>> converters = notices.registerConverter();
        NoticeMO notice = new NoticeMO("n1", "someone", 201, List.of("看板", "卡片"), "/card/detail", System.currentTimeMillis());

        // The first delivery of n1 returns true and the identical second one returns false. The
        // list below still holds a single entry.
        assertTrue(converters.get(NoticeMO.CMD).invoke(id, notice));
        assertFalse(converters.get(NoticeMO.CMD).invoke(id, notice));
        List<NoticeDTO> all = notices.getAllNotices();
        assertEquals(1, all.size());
        assertEquals(List.of("看板", "卡片"), all.get(0).getParam());
        assertEquals(1, notices.getUnreadCount());

        // The read command is looked up by its number 2502; a read message for n1 brings the
        // unread count back to zero.
        converters.get(2502).invoke(id, new NoticeReadMO("n1"));
        assertEquals(0, notices.getUnreadCount());
    }

    @Test
    public void clearingTheNoticeTabLeavesOnlyLaterNoticesOnItsBadge() {
        String id = signIn();
        NoticeService notices = ServiceRouter.getService(id, NoticeService.class);
        Map<Integer, Function2<String, AbstractBody, Boolean>> converters = notices.registerConverter();
        // The count message is handled by the user service's converters, not by the notice
        // service's.
        Map<Integer, Function2<String, AbstractBody, Boolean>> userConverters = ServiceRouter.getService(id, UserService.class).registerConverter();
        long now = System.currentTimeMillis();
        // The timestamps straddle the reset: n1 at now minus 1000 ms comes before the count
        // message stamped now, and n2 at now plus 1000 ms comes after it. So the count of 1 can
        // only be n2.
        converters.get(NoticeMO.CMD).invoke(id, new NoticeMO("n1", "someone", 201, List.of(), "", now - 1000));

        userConverters.get(NoticeCountMO.CMD).invoke(id, new NoticeCountMO(now));
        converters.get(NoticeMO.CMD).invoke(id, new NoticeMO("n2", "someone", 201, List.of(), "", now + 1000));

        assertEquals(1, notices.getUnreadCount());
    }
}
