/*
 * Adds clickable link spans to URL-like substrings on top of the QMUI span-touch-fix TextView.
 * toLinkSpannable finds matches with a regex and wraps each in a touchable span that forwards the
 * matched text to OnLinkClickListener; the caller must set the returned text on the view.
 */
package cn.valmeno.xrb.base.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpandableSpanTouchFixTextView extends QMUISpanTouchFixTextView {

    OnLinkClickListener clickLinkListener;

    public ExpandableSpanTouchFixTextView(Context context) {
        super(context);
    }

    /**
     * 任意链接点击监听
     */
    public void setClickLink(OnLinkClickListener clickLinkListener) {
        this.clickLinkListener = clickLinkListener;
    }

    /**
     * -1 as an ARGB int is opaque white.
     */
    @ColorInt
    private int linkColor = -1;

    private boolean isNeedUnderline = false;

    public void setIsNeedUnderline(boolean isNeedUnderline) {
        this.isNeedUnderline = isNeedUnderline;
    }

    public void setLinkColor(@ColorInt int linkColor) {
        this.linkColor = linkColor;
    }

    /**
     * insert normal link
     */
    public SpannableString toLinkSpannable(CharSequence src) {
        final SpannableString spannable = new SpannableString(src);
        String regex = "(((https?|ftp)://)|(www(\\.)){1})[-A-Za-z0-9+&@#/%?=~_|!:,;]+(\\.){1}[-A-Za-z0-9+&@#/:%=~_|.?]+";
        Matcher matcher = Pattern.compile(regex).matcher(spannable);
        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            // How the link is drawn comes from the overridden updateDrawState below, not from
            // these constructor arguments.
            QMUITouchableSpan clickableSpan = new QMUITouchableSpan(-1, -1, 0, 0) {
                @Override
                public void onSpanClick(View v) {
                    // The listener is read at click time, so one set after building the text still
                    // receives clicks.
                    CharSequence url = spannable.subSequence(start, end);
                    if (clickLinkListener != null) {
                        clickLinkListener.onLinkClick(
                                url.toString()
                        );
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Colour and underline are read on each draw, so later setter calls apply on
                    // redraw.
                    ds.setColor(linkColor);
                    ds.setUnderlineText(isNeedUnderline);
                }

            };
            clickableSpan.setIsNeedUnderline(isNeedUnderline);
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    public ExpandableSpanTouchFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableSpanTouchFixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
