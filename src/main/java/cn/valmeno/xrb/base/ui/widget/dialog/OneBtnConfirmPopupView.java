/*
 * A centered XPopup dialog with an optional title and message and a single button, whose rounded
 * background takes a theme color. The setters only store values, and onCreate reads them once when
 * the popup view is built, so they must be called before the popup is shown. Tapping the button
 * calls the confirm listener and then dismisses the popup if auto-dismiss is on.
 */
package cn.valmeno.xrb.base.ui.widget.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.base.ui.R;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.base.ui.helper.DrawableHelperKt;

import com.lxj.xpopup.core.CenterPopupView;

public class OneBtnConfirmPopupView extends CenterPopupView implements View.OnClickListener {

    com.lxj.xpopup.interfaces.OnConfirmListener listener;
    String title;
    String content;
    String bottomBtnText;

    private TextView titleView;
    private TextView contentView;
    private TextView bottomBtn;


    /**
     * 主题颜色，-1 时使用默认的应用主色
     */
    int themeColor = -1;

    public OneBtnConfirmPopupView(@NonNull Context context) {
        super(context);
    }

    public OneBtnConfirmPopupView setContent(String content) {
        this.content = content;
        return this;
    }

    public OneBtnConfirmPopupView setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_center_confirm_view_one_btn;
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
        bottomBtn = findViewById(R.id.tv_bottom_btn);

        bottomBtn.setOnClickListener(this);
        // An empty or null title or content hides that view entirely, so the layout closes up
        // around it.
        setTextOrHide(titleView, title);
        setTextOrHide(contentView, content);
        // Without a button text, the layout's own label stays.
        if (!TextUtils.isEmpty(bottomBtnText)) {
            bottomBtn.setText(bottomBtnText);
        }

        if (themeColor == -1) {
            //设置主题色
            setConfirmBtnBg(ContextCompat.getColor(getContext(), R.color.kb_app_color));
        } else {
            setConfirmBtnBg(ColorUtil.opaqueColor(themeColor));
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
        bottomBtn.setBackground(drawable);
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            listener.onConfirm();
        }
        // The listener runs first, so it sees the popup still showing. With autoDismiss off, the
        // caller must dismiss the popup.
        if (popupInfo.autoDismiss) dismiss();
    }

    /**
     * Read only in onCreate, so changing the color after the popup is shown has no effect.
     */
    public OneBtnConfirmPopupView setThemeColor(int color) {
        this.themeColor = color;
        return this;
    }

    public OneBtnConfirmPopupView setListener(com.lxj.xpopup.interfaces.OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public OneBtnConfirmPopupView setButtonText(String text) {
        this.bottomBtnText = text;
        return this;
    }

}
