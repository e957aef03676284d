/*
 * Routes touches on a TextView's text so that pressing a ClickableSpan selects it and a quick
 * release fires its onClick. Press and release events are mapped to a character offset through the
 * widget's Layout, and then to the spans covering it. Every other touch goes to the platform Touch
 * helper, which handles scrolling. Callers share one instance through getInstance, so the press
 * time is also shared.
 */
package cn.valmeno.xrb.board.ui.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovementMethod extends LinkMovementMethod {

    /**
     * Held by every caller of getInstance, so every TextView using it shares lastClickTime.
     */
    static ClickableLinkMovementMethod instance;

    /**
     * Stamped on ACTION_DOWN over a link and compared on ACTION_UP to time the press.
     */
    private long lastClickTime;

    public static ClickableLinkMovementMethod getInstance() {
        if (null == instance) {
            instance = new ClickableLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Moves and cancels skip link handling and only scroll; only press and release are
        // examined for links.
        if (action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_DOWN) {
            return Touch.onTouchEvent(widget, buffer, event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates by removing padding and adding scroll; a
        // touch at x 50 with padding 10 and scrollX 5 becomes layout x 45.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // Touches past the end of the text are consumed without action
        if (off >= widget.getText().length()) {
            return true;
        }

        // The zero-width range returns every ClickableSpan covering that character; when spans
        // overlap only the first is used.
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length != 0) {
            if (action == MotionEvent.ACTION_UP) {
                // Only a release within 500 ms of the press counts as a click
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    links[0].onClick(widget);
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                // Selecting the span's whole range highlights the link while it is held.
                Selection.setSelection(buffer,
                        buffer.getSpanStart(links[0]),
                        buffer.getSpanEnd(links[0]));
                lastClickTime = System.currentTimeMillis();
            }
            return true;
        } else {
            // A touch outside any link clears a leftover highlight, still lets Touch scroll, and
            // reports the event as unhandled.
            Selection.removeSelection(buffer);
            Touch.onTouchEvent(widget, buffer, event);
            return false;
        }
    }
}
