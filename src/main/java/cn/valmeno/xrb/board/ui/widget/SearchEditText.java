/*
 * Compound search box inflated from a layout holding an input field and a cancel view. Focusing
 * the input shows the keyboard and animates the field narrower by the cancel view's width, then
 * reveals cancel. Cancel clears the text, hides the keyboard and widens the field back. The
 * measured widths live in startWidth and offsetWidth and survive state save and restore. The
 * expanded flag picks which animation runs, and the host hears about submits, cancels and focus
 * changes through SearchCallback.
 */
package cn.valmeno.xrb.board.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil;
import cn.valmeno.xrb.board.ui.R;

/**
 * 搜索组件
 * =============
 */
public class SearchEditText extends FrameLayout {

    private EditText inputEditText;
    private TextView cancelView;

    /**
     * 是否是展开的
     */
    volatile boolean expanded = true;

    public SearchEditText(Context context) {
        this(context, null);
    }

    /**
     * 起始宽度
     */
    private int startWidth = 0;
    /**
     * 偏移的宽度
     */
    private int offsetWidth = 0;

    /**
     * Methods run only after setCallBack: onResult gets the trimmed text on the keyboard search
     * action, onCancel follows every clearInput, and onFocusChanged fires on each focus change of
     * the input.
     */
    public interface SearchCallback {
        /**
         * 回调搜索结果
         *
         * @param searchResult 搜索结果
         */
        void onResult(String searchResult);

        /**
         * 回调关闭按钮
         */
        void onCancel();

        /**
         * 回调焦点改变
         *
         * @param hasFocus 输入框是否获得焦点
         */
        void onFocusChanged(boolean hasFocus);
    }

    /**
     * 展开动画
     */
    private synchronized void expand() {
        QtLog.logError("SearchEditText--->伸展动画:start = " + startWidth + ",offset = " + offsetWidth);
        // Runs from the collapsed width back to startWidth over 200 ms; with startWidth 600 and
        // offsetWidth 120 that is 480 to 600. It reuses widths recorded earlier by collapse or by
        // the posted measurements.
        ValueAnimator animator = ValueAnimator.ofInt(startWidth - offsetWidth, startWidth).setDuration(200L);
        animator.addUpdateListener(animator1 -> {
            int width = (Integer) animator1.getAnimatedValue();
            // Writing the layout params width and requesting layout on each frame is what actually
            // resizes the field.
            inputEditText.getLayoutParams().width = width;
            inputEditText.requestLayout();
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                QtLog.logError("伸展动画 - 隐藏取消按钮");
                // Cancel disappears as soon as widening starts, because the field reclaims the
                // space it occupied.
                cancelView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * 收缩动画
     */
    private synchronized void collapse() {
        // Widths are measured here if the posted Runnables in initView have not run yet or read
        // zero before layout.
        if (startWidth <= 0) {
            startWidth = inputEditText.getWidth();
        }
        if (offsetWidth <= 0) {
            offsetWidth = cancelView.getWidth();
        }
        QtLog.logError("SearchEditText--->收缩动画:start = " + startWidth + ",offset = " + offsetWidth);
        // Shrinks by exactly the cancel view's width, for example 600 to 480, and shows cancel
        // only once that space is free.
        ValueAnimator animator = ValueAnimator.ofInt(startWidth, startWidth - offsetWidth).setDuration(200L);
        animator.addUpdateListener(animator1 -> {
            int width = (Integer) animator1.getAnimatedValue();
            inputEditText.getLayoutParams().width = width;
            inputEditText.requestLayout();
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cancelView.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        QtLog.logError("SearchEditText--->onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        QtLog.logError("SearchEditText--->onAttachedToWindow");
        cancelView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Parcelable instanceState = state;
        // Only a Bundle from onSaveInstanceState carries the widths; any other state goes straight
        // to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The view is always shown expanded after a restore, so expanded must match it.
            expanded = true;
            // With restored widths above zero, the next collapse skips remeasuring.
            startWidth = bundle.getInt("start");
            offsetWidth = bundle.getInt("offset");
            // The superclass gets back its own saved Parcelable, unwrapped from the Bundle.
            instanceState = bundle.getParcelable("instanceState");
            // After a restore, the input is laid out at startWidth with the cancel button hidden,
            // matching the expanded state.
            inputEditText.getLayoutParams().width = startWidth;
            inputEditText.requestLayout();
            cancelView.setVisibility(View.INVISIBLE);
            inputEditText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_rectangle_white_radius_10));
        }
        super.onRestoreInstanceState(instanceState);
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state with the flag and both widths; these keys must match the ones
        // read in onRestoreInstanceState.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("isExtend", expanded);
        bundle.putInt("start", startWidth);
        bundle.putInt("offset", offsetWidth);
        return bundle;
    }

    private SearchCallback callBack;

    public void setCallBack(SearchCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * 设置输入框的Hint
     *
     * @param hint hint内容
     */
    public void setHintText(String hint) {
        inputEditText.setHint(hint);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        inputEditText = findViewById(R.id.et_input);
        cancelView = findViewById(R.id.tv_right_cancel);
        // Makes the keyboard show a search key, which the editor action listener below handles.
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // 能否获得焦点
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                inputEditText.requestFocus();
                // 立即弹出键盘
                InputMethodUtil.showKeyboard(inputEditText, getContext());
                // 展开状态下，收缩输入框
                if (expanded) {
                    expanded = false;
                    collapse();
                }
            }
            if (callBack != null) {
                callBack.onFocusChanged(hasFocus);
            }
        });
        inputEditText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 关闭键盘
                InputMethodUtil.hideKeyboard(inputEditText, getContext());
                // Turning focusable off drops focus from the field, and re-enabling touch focus
                // lets the next tap focus it again, which reruns the focus listener and collapses.
                inputEditText.setFocusable(false);
                inputEditText.setFocusableInTouchMode(true);
                if (callBack != null) {
                    callBack.onResult(inputEditText.getText().toString().trim());
                }
            }
            // Returning false lets the EditText also apply its default handling of the action.
            return false;
        });

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();
            }
        });

        // Width is read after the first layout pass via post, because it is still zero during
        // construction.
        inputEditText.post(new Runnable() {
            @Override
            public void run() {
                startWidth = inputEditText.getWidth();
            }
        });

        // Likewise records the cancel view's width, which is how far the field shrinks.
        cancelView.post(new Runnable() {
            @Override
            public void run() {
                offsetWidth = cancelView.getWidth();
            }
        });
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initView, which looks the children up by id.
        LayoutInflater.from(context).inflate(R.layout.custom_view_search_input, this);
        initView();
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

    }

    /**
     * 清除输入框内容
     */
    private void clearInput() {
        inputEditText.getText().clear();
        inputEditText.setFocusable(false);
        inputEditText.setFocusableInTouchMode(true);
        // Animates only when collapsed, so resetting an already expanded box just clears the text,
        // hides the keyboard and fires onCancel.
        if (!expanded) {
            expand();
        }
        expanded = true;
        InputMethodUtil.hideKeyboard(inputEditText, getContext());
        if (callBack != null) {
            callBack.onCancel();
        }
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Behaves exactly like pressing cancel, including the onCancel callback.
        clearInput();
    }
}
