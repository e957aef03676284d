/*
 * Checks that an EventBusServiceImpl delivers a posted String only to subscribers registered on
 * that same instance, and only until they unregister. The bus helper builds two services with
 * different tokens, and one Subscriber is registered on each. The first bus then gets a post, an
 * unregister and a second post, and each Subscriber's recorded list is compared with what it
 * should have seen.
 */
package cn.valmeno.xrb.base.service.service.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.android.arouter.model.Token;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusServiceImplTest {

    /**
     * Records every String delivered to it, in order of arrival; the assertions compare this list.
     */
    public static class Subscriber {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            received.add(event);
        }
    }

    /**
     * The service gets the application and then the token before it is handed out for register or
     * post.
     */
    private EventBusServiceImpl bus(String token) {
        EventBusServiceImpl service = new EventBusServiceImpl();
        service.init(RuntimeEnvironment.getApplication());
        service.init(new Token(token));
        return service;
    }

    @Test
    public void anEventReachesTheSubscribersOfItsTokensBusOnlyUntilTheyUnregister() {
        EventBusServiceImpl account = bus("42");
        EventBusServiceImpl common = bus("common");
        Subscriber onAccount = new Subscriber();
        Subscriber onCommon = new Subscriber();
        account.register(onAccount);
        common.register(onCommon);

        account.post("board renamed");
        account.unregister(onAccount);
        account.post("board deleted");

        // Only the post made before unregister was recorded; the later post did not reach this
        // subscriber.
        assertEquals(List.of("board renamed"), onAccount.received);
        // The common bus saw nothing, so a post on one token's service does not cross to another
        // token's.
        assertEquals(List.of(), onCommon.received);
    }
}
