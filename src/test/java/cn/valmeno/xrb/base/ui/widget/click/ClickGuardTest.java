/*
 * Checks ClickGuard's window on Robolectric's controlled clock. A click is allowed after a full
 * INTERVAL and refused one millisecond short of it. Another click is allowed once a full interval
 * has passed since the last allowed click.
 */
package cn.valmeno.xrb.base.ui.widget.click;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickGuardTest {

    @Test
    public void aSecondClickInsideTheWindowIsDropped() {
        // Sleeping a full interval first clears any window left by an earlier click.
        SystemClock.sleep(ClickGuard.INTERVAL);
        assertTrue(ClickGuard.isClickAllowed());
        SystemClock.sleep(ClickGuard.INTERVAL - 1);
        assertFalse(ClickGuard.isClickAllowed());
        // The dropped click does not restart the window.
        SystemClock.sleep(1);
        // Exactly INTERVAL has now passed since the allowed click, so this click passes.
        assertTrue(ClickGuard.isClickAllowed());
    }
}
