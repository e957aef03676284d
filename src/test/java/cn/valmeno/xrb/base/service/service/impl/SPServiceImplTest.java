/*
 * Checks that SPServiceImpl instances built with the same token read one shared preferences store,
 * while other tokens, including "common", read their own. A boolean is committed through one "42"
 * instance and read back through a new one.
 */
package cn.valmeno.xrb.base.service.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.model.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPServiceImplTest {

    /**
     * The cast to Context selects the Context overload of init, which runs before the token init.
     */
    private SPServiceImpl service(String token) {
        SPServiceImpl service = new SPServiceImpl();
        service.init((Context) RuntimeEnvironment.getApplication());
        service.init(new Token(token));
        return service;
    }

    @Test
    public void anAccountsPreferencesAreReadBackByItsTokenOnly() {
        // commit writes synchronously, so the next instance reads the value without waiting.
        service("42").getSharedPreferences().edit().putBoolean("show_editor_label", false).commit();

        assertFalse(service("42").getSharedPreferences().getBoolean("show_editor_label", true));
        // Both other tokens still return the default true, because false was stored only for "42".
        assertEquals(true, service("common").getSharedPreferences().getBoolean("show_editor_label", true));
        assertEquals(true, service("7").getSharedPreferences().getBoolean("show_editor_label", true));
    }
}
