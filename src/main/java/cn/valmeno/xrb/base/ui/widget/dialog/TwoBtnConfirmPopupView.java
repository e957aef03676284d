/*
 * A centered XPopup dialog with an optional title and message, cancel and confirm buttons, and an
 * optional check box. The setters only store values, and onCreate reads them once when the view is
 * built, so they must be set before the popup is shown. A confirm tap reports the check box state
 * first, then calls the confirm listener, then dismisses if auto-dismiss is on. A cancel tap calls
 * the cancel listener and always dismisses.
 */
package cn.valmeno.xrb.base.ui.widget.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.base.ui.R;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.base.ui.helper.DrawableHelperKt;

import com.lxj.xpopup.core.CenterPopupView;

public class TwoBtnConfirmPopupView extends CenterPopupView implements View.OnClickListener {

    com.lxj.xpopup.interfaces.OnConfirmListener confirmListener;
    com.lxj.xpopup.interfaces.OnCancelListener cancelListener;
    String title;
    String content;
    String confirmText;
    String cancelText;
    private AppCompatCheckBox checkBox;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelBtn;
    private TextView confirmBtn;


    /**
     * 主题颜色，-1 时使用默认的应用主色
     */
    int themeColor = -1;

    /**
     * Off by default, so the check box is hidden unless setShowCheckBox(true) is called.
     */
    boolean showCheckBox = false;
    String checkBoxText = "不再提醒";
    CheckChangeListener checkListener;

    public TwoBtnConfirmPopupView(@NonNull Context context) {
        super(context);
    }

    public TwoBtnConfirmPopupView setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public TwoBtnConfirmPopupView setContent(String content) {
        this.content = content;
        return this;
    }

    public TwoBtnConfirmPopupView setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_center_confirm_view;
    }

    /**
     * On tablets the width is capped at 297 dp; on other devices XPopup's own maximum applies.
     */
    @Override
    protected int getMaxWidth() {
        if (DeviceUtils.isTablet(getContext())){
            return DensityUtils.dp2px(getContext(),297);
        }else {
            return super.getMaxWidth();
        }
    }

    @Override
    protected int getPopupWidth() {
        return super.getPopupWidth();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        cancelBtn = findViewById(R.id.tv_cancel);
        confirmBtn = findViewById(R.id.tv_confirm);
        checkBox = findViewById(R.id.check_box);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // An empty or null title or content hides that view.
        setTextOrHide(titleView, title);
        setTextOrHide(contentView, content);
        // Empty texts keep the layout's own button labels.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
        }

        if (themeColor == -1) {
            //设置主题色
            setConfirmBtnBg(ContextCompat.getColor(getContext(), R.color.kb_app_color));
        } else {
            setConfirmBtnBg(ColorUtil.opaqueColor(themeColor));
        }

        if (showCheckBox) {
            checkBox.setVisibility(View.VISIBLE);
            // The raw themeColor is passed here, -1 included, while the confirm button above gets
            // the resolved color.
            StateListDrawable stateListDrawable = DrawableHelperKt.createCheckBoxBackground(getContext(), themeColor, R.drawable.icon_checked, R.drawable.circular_uncheck);
            // A 19 dp square, for example 57 px at 3 px per dp.
            int boxIconSize = DensityUtils.dp2px(getContext(), 18 + 1);
            // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set
            // first; without them the icon has no size.
            stateListDrawable.setBounds(0, 0, boxIconSize, boxIconSize);
            checkBox.setCompoundDrawables(stateListDrawable, null, null, null);
            // Unchecked each time the view is built, so no earlier choice carries over.
            checkBox.setChecked(false);
            checkBox.setText(checkBoxText);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * 根据内容是否为空，设置文本组件可见性
     */
    private void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setConfirmBtnBg(@ColorInt int color) {
        // The corner radius is 20 dp converted to pixels, for example 60 px at 3 px per dp.
        GradientDrawable drawable = DrawableHelperKt.createRoundedDrawable(color, DensityUtils.dp2px(getContext(), 10 * 2));
        confirmBtn.setBackground(drawable);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so they are told apart by identity.
        if (v == cancelBtn) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            // A cancel tap dismisses even when autoDismiss is off.
            dismiss();
        } else if (v == confirmBtn) {
            if (checkListener != null) {
                // Reported only on confirm, before the confirm listener runs. A cancel tap drops
                // the choice.
                checkListener.onCheckChanged(checkBox.isChecked());
            }
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            if (popupInfo.autoDismiss) dismiss();
        }
    }

    public TwoBtnConfirmPopupView setThemeColor(int color) {
        this.themeColor = color;
        return this;
    }

    /**
     * 是否显示checkBox
     */
    public TwoBtnConfirmPopupView setShowCheckBox(boolean show) {
        this.showCheckBox = show;
        return this;
    }

    public TwoBtnConfirmPopupView setConfirmListener(com.lxj.xpopup.interfaces.OnConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public TwoBtnConfirmPopupView setCancelListener(com.lxj.xpopup.interfaces.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public TwoBtnConfirmPopupView setCheckListener(CheckChangeListener listener) {
        this.checkListener = listener;
        return this;
    }

    public TwoBtnConfirmPopupView setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    /**
     * Receives whether the box was checked at the moment confirm was tapped.
     */
    public interface CheckChangeListener {
        void onCheckChanged(boolean isChecked);
    }
}
