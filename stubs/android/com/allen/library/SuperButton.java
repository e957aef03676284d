// Stand-in for SuperButton (com.github.lygttpod:SuperTextView, not served): a button whose background is a
// rounded shape of one solid colour (attributes sShapeSolidColor, sShapeCornersRadius).
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.cisdi.banli.R;

public class SuperButton extends AppCompatButton {
    private int solidColor;
    private final float cornersRadius;

    public SuperButton(Context context) {
        this(context, null);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperButton);
        cornersRadius = a.getDimension(R.styleable.SuperButton_sShapeCornersRadius, 0);
        boolean hasSolidColor = a.hasValue(R.styleable.SuperButton_sShapeSolidColor);
        solidColor = a.getColor(R.styleable.SuperButton_sShapeSolidColor, 0);
        a.recycle();
        if (hasSolidColor) {
            setUseShape();
        }
    }

    public SuperButton setShapeSolidColor(int color) {
        solidColor = color;
        return this;
    }

    /** Applies the shape set so far as the background. */
    public void setUseShape() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        shape.setCornerRadius(cornersRadius);
        setBackground(shape);
        // the shape has no padding of its own, so the button background's stays: its top and bottom cut the text
        setPaddingRelative(getPaddingStart(), 0, getPaddingEnd(), 0);
    }
}
