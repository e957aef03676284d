/*
 * Shows a bottom popup with one text field and an OK button. Callers set the tint color, hint
 * type, starting text and confirm listener through the setters before the popup is created.
 * onCreate() fills the field with the cursor after the starting text, picks the hint, and wires
 * the OK button, which passes the trimmed text to the listener and closes the popup.
 */
package cn.valmeno.xrb.board.ui.widget.bottom;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.base.ui.helper.DrawableHelperKt;
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper;
import cn.valmeno.xrb.board.ui.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * <h2>文本输入框的弹窗</h2>
 */
public class InputEditTextBottomView extends BottomPopupView {
    private EditText editText;
    int tintColor;
    Context context;
    String initialText;
    private View okBtn;
    private OnConfirmListener listener;
    private int hintType;

    /**
     * Nothing is assigned here. context, tintColor, initialText, hintType and listener must be set
     * before onCreate() runs, because onCreate() and the OK handler read them.
     */
    protected InputEditTextBottomView() {
        super(null);
    }

    /**
     * Keeps context for the toasts and for the orientation and tablet checks in
     * onConfigurationChanged().
     */
    public InputEditTextBottomView(Context context) {
        super(context);
        this.context = context;
    }

    public void setThemeColor(int tintColor) {
        this.tintColor = tintColor;
    }

    /**
     * Sets hintType, which picks both the hint and the empty-input warning; it does not change the
     * EditText's own input type.
     */
    public void setInputType(int hintType) {
        this.hintType = hintType;
    }

    public void setDefaultText(String initialText) {
        this.initialText = initialText;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public int getAnimationDuration() {
        return super.getAnimationDuration();
    }

    /**
     * Strips leading and trailing whitespace. editText is found in onCreate(), so this must not be
     * called before that.
     */
    public String getContentText() {
        return editText.getText().toString().trim();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.kbui_custom_input_bottom_popup;
    }

    @Override
    protected int getMaxHeight() {
        // 85% of the window height, truncated: a 2000 px window gives 1700.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.85);
    }

    @Override
    protected int getMaxWidth() {
        int maxWidth = super.getMaxWidth();
        QtLog.logError("getMaxWidth :" + maxWidth);
        return maxWidth;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation check only logs; sizing depends only on the tablet check below.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            QtLog.logError("getMaxWidth " + "onConfigurationChanged --->竖屏");
        } else {
            QtLog.logError("getMaxWidth " + "onConfigurationChanged --->横屏");
        }
        if (DeviceUtils.isTablet(context)) {
            final View contentView = getPopupContentView();
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = getMaxWidth();
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so on tablets the content is
            // getMaxWidth() wide and fills its parent's height.
            params.height = -1;
            contentView.setLayoutParams(params);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        editText = findViewById(R.id.et_input_content);
        okBtn = findViewById(R.id.rl_ok_btn);
        // A null or empty initialText leaves the field empty, so the hint shows.
        if (!TextUtils.isEmpty(initialText)) {
            editText.setText(initialText);
            editText.setSelection(initialText.length());
        }
        // -1：卡片名称，-2：通道名称，其余：文件名称
        if (hintType == -1) {
            editText.setHint(R.string.board_detail_page_enter_card_name);
        } else if (hintType == -2) {
            editText.setHint(R.string.board_detail_page_enter_aisle_name);
        } else {
            editText.setHint(R.string.et_hint_enter_file_name);
        }
        // Uses the tint made opaque and 17.5 dp converted to pixels, the same as the checklist
        // popup's OK button.
        RippleDrawable drawable = DrawableHelperKt.createRippleDrawable(ColorUtil.opaqueColor(tintColor), DensityUtils.dp2px(getContext(), 17.5F));
        okBtn.setBackground(drawable);
        okBtn.setOnClickListener(v -> {
            // Whitespace-only input counts as empty: a warning chosen by hintType is shown and dismiss()
            // is not called. Otherwise the trimmed text goes to listener, if one is set, before
            // dismiss().
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                if (hintType == -1) {
                    ToastHelper.showWarning(context, R.string.board_module_please_enter_card_name);
                } else if (hintType == -2) {
                    ToastHelper.showWarning(context, R.string.board_module_please_enter_aisle_name);
                } else {
                    ToastHelper.showWarning(context, R.string.toast_empty_please_enter_file_name);
                }
            } else {
                if (listener != null) {
                    listener.onConfirm(editText.getText().toString().trim());
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    public interface OnConfirmListener {
        void onConfirm(String text);
    }
}
