/*
 * EditText whose input connection turns a keyboard's one-character delete into DEL key events and
 * lets an optional listener see each DEL press first. onCreateInputConnection wraps the platform
 * connection in DeleteKeyInputConnection. Its deleteSurroundingText feeds sendKeyEvent, so
 * keyboards that delete text directly still reach the listener set with setSoftKeyListener.
 */
package cn.valmeno.xrb.board.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class WiseEditText extends AppCompatEditText {

    private View.OnKeyListener softKeyListener;

    public WiseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WiseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WiseEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        // Each new keyboard session wraps whatever connection the superclass created, so the
        // delete handling applies every time.
        return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setSoftKeyListener(View.OnKeyListener softKeyListener) {
        this.softKeyListener = softKeyListener;
    }

    private class DeleteKeyInputConnection extends InputConnectionWrapper {
        public DeleteKeyInputConnection
                (InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A one-character backspace with nothing after the cursor becomes a DEL down and up
            // pair; the up is sent only if the down returned true.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // 是否点击删除键盘
            if (softKeyListener != null &&
                    event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // If the listener returns true, the DEL press is consumed and the text stays
                // unchanged; otherwise the editor receives it as usual.
                return softKeyListener.onKey(WiseEditText.this, event.getKeyCode(), event) || super.sendKeyEvent(event);
            }
            return super.sendKeyEvent(event);
        }
    }
}
