/*
 * Checks that ServiceRouter hands out a KVServiceImpl for an account, and that it keeps the last
 * value put under a key. The value is still there after the account's providers are removed and a
 * new KVService is fetched, while another account gets only the supplied default.
 */
package cn.valmeno.xrb.base.service.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.KVService;

import app.base.router.lifecycle.core.LifecycleRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KVServiceImplTest {

    @Test
    public void aValueIsStoredInTheAccountsDatabaseAndReadBack() {
        KVService kv = ServiceRouter.getService("42", KVService.class);
        assertTrue(kv instanceof KVServiceImpl);
        kv.put("kanban_sync_time", "1700000000000");
        // A second put under the same key overwrites the first, so only the value ending in 1 is
        // expected later.
        kv.put("kanban_sync_time", "1700000000001");

        // a fresh provider for the same account reads the stored row
        LifecycleRouter.getInstance().removeProviders("42");
        assertEquals("1700000000001", ServiceRouter.getService("42", KVService.class).get("kanban_sync_time"));
        // Account 7 never stored the key, so the two-argument get returns the default "0" it was
        // given.
        assertEquals("0", ServiceRouter.getService("7", KVService.class).get("kanban_sync_time", "0"));
    }
}
