/*
 * A custom-drawn on/off switch: a rounded track filled with checkedColor when on or a fixed grey
 * when off, with a white knob at the right or left end. A click goes through performClick, which
 * flips the state via setChecked only while clickSwitch is true, then lets the base class run the
 * click listener. setChecked is the one place the state changes: it ignores an unchanged value,
 * redraws, then notifies the listener.
 */
package cn.valmeno.xrb.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.ui.R;

/**
 * 开关：点一下切换选中状态；setClickSwitch(false) 时点击不再切换（点击监听照常收到）。
 * 选中状态每次改变都回调 SwitchCheckedListener，代码里 setChecked 也一样。
 */
public class SwitchButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private boolean clickSwitch = true;
    private int checkedColor;
    private SwitchCheckedListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        checkedColor = ContextCompat.getColor(context, R.color.kb_app_color);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returning early on an unchanged value means the listener fires only on a real change, so
     * setChecked(true) called twice notifies once.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public boolean isClickSwitch() {
        return clickSwitch;
    }

    public void setClickSwitch(boolean clickSwitch) {
        this.clickSwitch = clickSwitch;
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
        invalidate();
    }

    public void setOnCheckedChangeListener(SwitchCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (clickSwitch) {
            setChecked(!checked);
        }
        // Runs after the toggle, so a click listener already sees the new state through isChecked.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wanted size is 44 by 26 dp scaled by density; resolveSize lets an exact spec
        // override it and an at-most spec cap it.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(checked ? checkedColor : Color.parseColor("#E1E3EA"));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob centre sits one track radius in from the chosen end, and its radius is height/2
        // minus height/10, so a 26 px height gives a 13 px track radius and a 10.4 px knob.
        float cx = checked ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - height / 10, paint);
    }

    public interface SwitchCheckedListener {
        void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked);
    }
}
