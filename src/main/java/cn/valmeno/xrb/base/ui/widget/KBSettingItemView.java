/*
 * Builds a settings row in code. A weighted name label comes first, followed by the content text
 * and an arrow, and a SwitchButton is added last but hidden. Its constructor then reads the
 * siv_name, siv_content and siv_showSwitch attributes. The setters change the children afterwards,
 * and getSwitch hands the switch to callers so they can attach listeners.
 */
package cn.valmeno.xrb.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.ui.R;

/**
 * 设置页的一行：左边名称，右边内容和箭头；siv_showSwitch 时右边是开关而不是箭头。
 * 名称、内容可在布局里用 siv_name、siv_content 给出。
 */
public class KBSettingItemView extends LinearLayout {

    private final TextView nameView;
    private final TextView contentView;
    private final ImageView rightView;
    private final SwitchButton switchButton;

    public KBSettingItemView(Context context) {
        this(context, null);
    }

    public KBSettingItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // All sizes are dp values converted to pixels with the screen density.
        int padding = dp(16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(dp(56));
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_85));
        // Width 0 with weight 1 makes the name take all spare width, which pushes the content and
        // the arrow to the right edge.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(0xFF9C9EB9);
        contentView.setSingleLine(true);
        contentView.setCompoundDrawablePadding(dp(4));
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightView = new ImageView(context);
        rightView.setImageResource(R.drawable.kbui_icon_arrow_right);
        LayoutParams arrowParams = new LayoutParams(dp(16), dp(16));
        arrowParams.leftMargin = dp(4);
        addView(rightView, arrowParams);
        switchButton = new SwitchButton(context);
        // The switch stays hidden unless siv_showSwitch is true, which also hides the arrow.
        switchButton.setVisibility(GONE);
        addView(switchButton);

        // With the one-argument constructor attrs is null, so every attribute takes its default:
        // getString returns null, which leaves the texts empty, and the switch stays hidden.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KBSettingItemView);
        nameView.setText(ta.getString(R.styleable.KBSettingItemView_siv_name));
        contentView.setText(ta.getString(R.styleable.KBSettingItemView_siv_content));
        if (ta.getBoolean(R.styleable.KBSettingItemView_siv_showSwitch, false)) {
            rightView.setVisibility(GONE);
            switchButton.setVisibility(VISIBLE);
        }
        // The TypedArray must be recycled once its values have been read.
        ta.recycle();
    }

    private int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 4dp at density 2.625 is 10.5,
        // which becomes 11 instead of 10.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setName(CharSequence name) {
        nameView.setText(name);
    }

    public CharSequence getContent() {
        return contentView.getText();
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }

    public void setContentDrawableRight(@Nullable Drawable drawable) {
        // The drawable goes at the end of the content text, with the 4dp padding set in the
        // constructor.
        contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /** 箭头的显隐，如 View.GONE */
    public void setRightViewVisibility(int visibility) {
        // Only the arrow is affected; the switch's visibility does not change.
        rightView.setVisibility(visibility);
    }

    /**
     * Returns the switch even when it is hidden; it is only visible if siv_showSwitch was set.
     */
    public SwitchButton getSwitch() {
        return switchButton;
    }

    public void setCheckedColor(int color) {
        switchButton.setCheckedColor(color);
    }
}
