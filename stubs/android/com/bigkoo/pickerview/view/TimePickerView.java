// Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView, not served): a time
// picker laid across the bottom of its decor view (by default the activity's window) over a dimmed
// background, one Android NumberPicker per selected field. The custom layout given to the builder is shown
// with the wheels in its ViewGroup @id/timepicker; returnData() hands the chosen time to the listener.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.cisdi.banli.R;

import java.util.Calendar;

/**
 * Builds the whole picker once, in the constructor, from the builder's fields. show and dismiss
 * only attach and detach the root view, with no animation.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * The day wheel always spans 1 to 31, whatever the month, where the library fits the day count
     * to the month.
     */
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final TimePickerBuilder options;
    private final FrameLayout rootView;
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        Context context = options.context;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(v -> {
            if (options.outSideCancelable) {
                dismiss();
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(options.bgColor);
        content.setClickable(true);
        rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ViewGroup wheelParent = null;
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(options.layoutRes, content, false);
            content.addView(custom);
            options.customListener.customLayout(custom);
            wheelParent = custom.findViewById(R.id.timepicker);
        }
        if (wheelParent == null) {
            wheelParent = new LinearLayout(context);
            content.addView(wheelParent);
        }
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            if (!options.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(RANGES[i][0]);
            wheel.setMaxValue(RANGES[i][1]);
            wheel.setValue(date.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            wheel.setWrapSelectorWheel(options.cyclic);
            // NumberPicker gained setTextColor and setTextSize only at API 29, so older systems
            // keep the platform's colour and size.
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextColor(options.textColorCenter);
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                        context.getResources().getDisplayMetrics()));
            }
            wheels[i] = wheel;
            wheelParent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (options.labels[i] != null) {
                TextView label = new TextView(context);
                label.setText(options.labels[i]);
                label.setTextColor(options.textColorCenter);
                label.setGravity(Gravity.CENTER_VERTICAL);
                wheelParent.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void show() {
        if (rootView.getParent() == null) {
            ViewGroup decorView = options.decorView != null ? options.decorView
                    : (ViewGroup) findActivity(options.context).getWindow().getDecorView();
            decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** Passes the time on the wheels (fields without a wheel keep the set date's value) to the listener. */
    public void returnData() {
        Calendar calendar = Calendar.getInstance();
        if (options.date != null) {
            calendar.setTimeInMillis(options.date.getTimeInMillis());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                calendar.set(FIELDS[i], wheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            }
        }
        // The view argument is always null in this stub.
        options.timeSelectListener.onTimeSelect(calendar.getTime(), null);
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
