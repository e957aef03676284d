/*
 * Drives the bottom input popup through one open and confirm cycle under Robolectric, configured
 * as the rename dialogs configure it. A whitespace-only entry must leave the listener uncalled and
 * the popup open, while padded text reaches the listener trimmed and closes the popup.
 */
package cn.valmeno.xrb.board.ui.widget.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import cn.valmeno.xrb.board.ui.R;

import com.lxj.xpopup.XPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputEditTextBottomViewTest {

    @Test
    public void confirmHandsOnTheTrimmedTextAndBlankInputIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> confirmed = new ArrayList<>();
        // as the rename dialogs open it
        InputEditTextBottomView view = new InputEditTextBottomView(activity);
        view.setThemeColor(0xFF2C6BF6);
        view.setInputType(-3);
        view.setDefaultText("plan");
        view.setOnConfirmListener(confirmed::add);
        // The view is bound to an XPopup with soft-input auto-open before show() is called on the
        // view itself.
        new XPopup.Builder(activity).autoOpenSoftInput(true).asCustom(view);
        view.show();

        EditText input = view.findViewById(R.id.et_input_content);
        assertEquals("plan", input.getText().toString());
        // A selection start of 4 equals the length of "plan", so the default text opens with the
        // cursor at its end.
        assertEquals(4, input.getSelectionStart());

        input.setText("   ");
        view.findViewById(R.id.rl_ok_btn).performClick();
        // Idling runs anything the refused click posted, so the checks below see the settled
        // state.
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed.isEmpty());
        assertTrue(view.isShow());

        input.setText("  plan v2.pdf ");
        view.findViewById(R.id.rl_ok_btn).performClick();
        // Only the outer spaces go, so "  plan v2.pdf " arrives as "plan v2.pdf" with its inner
        // space kept.
        assertEquals(List.of("plan v2.pdf"), confirmed);
        assertFalse(view.isShow());
    }
}
