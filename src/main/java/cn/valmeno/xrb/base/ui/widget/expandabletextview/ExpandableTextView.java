/*
 * Holds only LinkTouchMovementMethod, a LinkMovementMethod that returns false for touches not on a
 * ClickableSpan.
 */
package cn.valmeno.xrb.base.ui.widget.expandabletextview;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 可点链接文本的触摸处理
 */
public class ExpandableTextView {

    /**
     * 只在手指落在链接上时接管触摸并点开链接；落在普通文字上的触摸不消费，条目本身的点击照常生效。
     */
    public static class LinkTouchMovementMethod extends LinkMovementMethod {

        private static LinkTouchMovementMethod instance;

        /**
         * Created on first call and then shared by every TextView that uses it.
         */
        public static LinkTouchMovementMethod getInstance() {
            if (instance == null) {
                instance = new LinkTouchMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Converts the touch into text-layout coordinates by removing padding and adding
            // scroll, then finds the character offset under it.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = widget.getLayout().getLineForVertical(y);
            int offset = widget.getLayout().getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // With no span at that offset, any selection is cleared and false is returned, so the
            // event is not consumed.
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
