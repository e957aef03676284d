// Stand-in for XPopup's BasePopupView (com.lxj:xpopup, not served): a popup laid over its activity's window.
// show() inflates getImplLayoutId() once (then onCreate), puts the popup on the window's decor view over a
// dimmed background and calls onShow; a tap outside the content or the back key dismisses it as its
// PopupInfo allows; dismiss() takes it off and calls onDismiss after the dismiss animation; the host's destruction
// calls destroy().
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.util.KeyboardUtils;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private final FrameLayout contentView;
    private boolean created;
    private boolean showing;

    public BasePopupView(@NonNull Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setOnClickListener(v -> {
            if (popupInfo.isDismissOnTouchOutside) {
                dismiss();
            }
        });
        contentView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(limit(widthMeasureSpec, getMaxWidth()), limit(heightMeasureSpec, getMaxHeight()));
            }
        };
        contentView.setClickable(true);
        addView(contentView);
    }

    private static int limit(int measureSpec, int max) {
        if (max <= 0 || MeasureSpec.getSize(measureSpec) <= max) {
            return measureSpec;
        }
        int mode = MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
        return MeasureSpec.makeMeasureSpec(max, mode);
    }

    abstract int gravity();

    abstract int contentWidth();

    protected int getImplLayoutId() {
        return 0;
    }

    /** 0 means no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** 0 means no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** 0 means the content's own width. */
    protected int getPopupWidth() {
        return 0;
    }

    /** The view holding the popup's own layout. */
    public View getPopupContentView() {
        return contentView;
    }

    public int getAnimationDuration() {
        // a popup without its own animator takes as long to go as the stand-in's animators do
        return popupInfo.customAnimator != null ? popupInfo.customAnimator.getDuration() : 300;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public void destroy() {
    }

    public boolean isShow() {
        return showing;
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (!created) {
            created = true;
            contentView.setLayoutParams(new LayoutParams(getPopupWidth() > 0 ? getPopupWidth() : contentWidth(),
                    LayoutParams.WRAP_CONTENT, gravity()));
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentView, true);
            }
            onCreate();
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        destroy();
                    }
                });
            }
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        setFocusableInTouchMode(true);
        requestFocus();
        PopupAnimator animator = popupInfo.customAnimator;
        if (animator != null) {
            animator.targetView = contentView;
            animator.initAnimator();
            animator.animateShow();
        }
        EditText input = popupInfo.autoOpenSoftInput ? findEditText(contentView) : null;
        if (input != null) {
            KeyboardUtils.showSoftInput(input);
        }
        onShow();
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        KeyboardUtils.hideSoftInput(this);
        if (popupInfo.customAnimator != null) {
            popupInfo.customAnimator.animateDismiss();
        }
        ((ViewGroup) getParent()).removeView(this);
        // as in XPopup, onDismiss comes once the dismissal has run, after what the dismissing tap posted
        new Handler(Looper.getMainLooper()).postDelayed(this::onDismiss, getAnimationDuration());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && showing) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.isDismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText input = findEditText(((ViewGroup) view).getChildAt(i));
                if (input != null) {
                    return input;
                }
            }
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
