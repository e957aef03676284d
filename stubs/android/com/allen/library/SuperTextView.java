// Stand-in for SuperTextView (com.github.lygttpod:SuperTextView, not served): a settings row with a left
// icon and text (attributes sLeftIconRes, sLeftTextString, sLeftTextColor) and an icon on the right.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisdi.banli.R;

/**
 * Builds the left icon, left text and right icon in code with 12 dp margins. Only the left text,
 * its colour and the left icon are read from layout attributes; any other attribute of the library
 * view has no effect here.
 */
public class SuperTextView extends RelativeLayout {
    private final ImageView leftIconIV;
    private final TextView leftTextView;
    private final ImageView rightIconIV;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        leftIconIV = new ImageView(context);
        leftIconIV.setId(R.id.sLeftImgId);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(ALIGN_PARENT_START);
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.setMarginStart(padding);
        addView(leftIconIV, iconParams);

        leftTextView = new TextView(context);
        leftTextView.setId(R.id.sLeftViewId);
        leftTextView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(END_OF, R.id.sLeftImgId);
        textParams.addRule(CENTER_VERTICAL);
        textParams.setMarginStart(padding);
        addView(leftTextView, textParams);

        rightIconIV = new ImageView(context);
        rightIconIV.setId(R.id.sRightImgId);
        rightIconIV.setAdjustViewBounds(true);
        // The right icon is held to at most 48 dp square, four times the 12 dp step.
        rightIconIV.setMaxHeight(padding * 4);
        rightIconIV.setMaxWidth(padding * 4);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        rightParams.setMarginEnd(padding);
        addView(rightIconIV, rightParams);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        setLeftString(a.getString(R.styleable.SuperTextView_sLeftTextString));
        if (a.hasValue(R.styleable.SuperTextView_sLeftTextColor)) {
            setLeftTextColor(a.getColor(R.styleable.SuperTextView_sLeftTextColor, 0));
        }
        leftIconIV.setImageDrawable(a.getDrawable(R.styleable.SuperTextView_sLeftIconRes));
        a.recycle();
    }

    public SuperTextView setLeftString(CharSequence string) {
        leftTextView.setText(string);
        return this;
    }

    public SuperTextView setLeftTextColor(int color) {
        leftTextView.setTextColor(color);
        return this;
    }

    public SuperTextView setLeftIcon(int resId) {
        leftIconIV.setImageResource(resId);
        return this;
    }

    public SuperTextView setRightIcon(Drawable drawable) {
        rightIconIV.setImageDrawable(drawable);
        return this;
    }

    public ImageView getLeftIconIV() {
        return leftIconIV;
    }
}
