/*
 * A TextView remembers the text last set from outside. In each measure pass it replaces what it
 * shows with a shortened copy when the full text needs more lines than allowed. setText records
 * the full text unless the fitting flag marks the call as internal. onMeasure measures, fits, sets
 * the result and measures again.
 */
package cn.valmeno.xrb.base.ui.widget.textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 放不下时省略中间的 TextView：保留结尾 keepEndLength 个字符（如文件后缀 ".pdf"、数目 "(3)"），
 * 从其前面截断并插入 ellipsis，在 maxLines 行内尽量多留开头。
 */
public class EllipsizeTextView extends AppCompatTextView {

    private CharSequence ellipsis;
    private int keepEndLength;
    private CharSequence fullText;
    /**
     * True only around the internal setText in onMeasure, so the shortened text never replaces
     * fullText.
     */
    private boolean fitting;

    public EllipsizeTextView(Context context) {
        this(context, null);
    }

    public EllipsizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEllipsizeText(CharSequence ellipsis, int keepEndLength) {
        this.ellipsis = ellipsis;
        this.keepEndLength = keepEndLength;
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!fitting) {
            fullText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Room for text inside the compound paddings; 0 or less skips fitting.
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (ellipsis == null || fullText == null || width <= 0) {
            return;
        }
        CharSequence shown = fit(fullText, width);
        // Compared as strings so an unchanged result does not set the text again and start another
        // layout.
        if (!shown.toString().equals(getText().toString())) {
            fitting = true;
            setText(shown);
            fitting = false;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private boolean fits(CharSequence text, int width) {
        // A maxLines that is not positive or is Integer.MAX_VALUE falls back to a single line.
        int maxLines = getMaxLines() > 0 && getMaxLines() < Integer.MAX_VALUE ? getMaxLines() : 1;
        StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        return layout.getLineCount() <= maxLines;
    }

    private CharSequence fit(CharSequence text, int width) {
        if (fits(text, width)) {
            return text;
        }
        int keep = Math.min(keepEndLength, text.length());
        CharSequence end = text.subSequence(text.length() - keep, text.length());
        // The longest head that still fits before the ellipsis and the kept end.
        int low = 0;
        int high = text.length() - keep;
        while (low < high) {
            // Rounded up so the loop always ends: with low 3 and high 4, mid is 4; if it fits low
            // becomes 4, otherwise high becomes 3. If even an empty head does not fit, the result
            // is just the ellipsis and the end.
            int mid = (low + high + 1) / 2;
            if (fits(text.subSequence(0, mid) + ellipsis.toString() + end, width)) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return text.subSequence(0, low) + ellipsis.toString() + end;
    }
}
