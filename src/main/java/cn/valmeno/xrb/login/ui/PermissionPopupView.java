/*
 * XPopup centered popup that shows the same privacy agreement layout as PermissionDialog and is
 * built when the library calls onCreate. onCreate looks up the content and button views, hooks
 * both buttons to onClick, styles the confirm button and fills the text with one user agreement
 * link, one privacy policy link and two tip strings. Clicks go to the package-private listeners.
 * Unlike PermissionDialog, this view neither stores the agreement nor posts an event itself.
 */
package cn.valmeno.xrb.login.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.ui.helper.DrawableHelperKt;
import cn.valmeno.xrb.base.ui.widget.ExplorerLinkSpan;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.core.CenterPopupView;

public class PermissionPopupView extends CenterPopupView implements View.OnClickListener {
    /**
     * 回调监听器
     */
    OnConfirmListener confirmListener;
    /**
     * Both listeners are package-private and may be null; onClick checks each one before calling
     * it.
     */
    com.lxj.xpopup.interfaces.OnCancelListener cancelListener;

    /**
     * The three views are assigned in onCreate and stay null until it runs.
     */
    private TextView contentView;

    private TextView cancelView;

    private TextView confirmView;

    protected PermissionPopupView() {
        super(null);
    }

    public PermissionPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        // Same layout as PermissionDialog, so the ids looked up in onCreate must exist in it.
        return R.layout.login_dialog_permission_tip;
    }

    /**
     * Both size overrides only return the superclass values.
     */
    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getPopupWidth() {
        return super.getPopupWidth();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView title = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // The button background needs confirmView, so it is set after the lookups above.
        setConfirmBtnBg(ContextCompat.getColor(getContext(), R.color.kb_app_color));
        setupAgreementText();
    }

    /**
     * 设置确认按钮背景色
     */
    private void setConfirmBtnBg(@ColorInt int color) {
        // Rounded drawable in the given colour; the second argument is 20 dp converted to pixels.
        GradientDrawable contentDrawable = DrawableHelperKt.createRoundedDrawable(color,(float)(DensityUtils.dp2px(getContext(), 20.0F)));
        confirmView.setBackground(contentDrawable);
    }

    private void setupAgreementText() {
        // Lets the link spans added below respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        //添加第一段文字
        String firstTip = getContext().getString(R.string.login_application_permission_tip_one);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(firstTip);
        //添加《用户协议》
        String userAgreementStr = getContext().getString(R.string.login_page_user_agreement);
        spannableStringBuilder.append(userAgreementStr);
        ExplorerLinkSpan mUserAgreement = new ExplorerLinkSpan(getContext());
        mUserAgreement.setUrl(buildUrl("/q/register_info.html"));
        // The span covers just the appended title, from length() minus its length to the end, and
        // is exclusive on both sides so later appends stay outside it; e.g. a length of 20 with a
        // 6-character title gives 14 to 20.
        spannableStringBuilder.setSpan(mUserAgreement, spannableStringBuilder.length() - userAgreementStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //链接颜色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_color_030E2C_85)), spannableStringBuilder.length() - userAgreementStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //链接加粗
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), spannableStringBuilder.length() - userAgreementStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(getContext().getString(R.string.login_page_with));
        //添加《隐私政策》
        String privacyPolicyStr = getContext().getString(R.string.login_page_privacy_policy);
        spannableStringBuilder.append(privacyPolicyStr);
        ExplorerLinkSpan mPrivacyPolicy = new ExplorerLinkSpan(getContext());
        mPrivacyPolicy.setUrl(buildUrl("/q/private_policy.html"));
        spannableStringBuilder.setSpan(mPrivacyPolicy, spannableStringBuilder.length() - privacyPolicyStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //链接颜色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_color_030E2C_85)), spannableStringBuilder.length() - privacyPolicyStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //链接加粗
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), spannableStringBuilder.length() - privacyPolicyStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加第二段文字
        String fourthTip = getContext().getString(R.string.login_application_permission_tip_two);
        // Only tip one and tip two are used here; tips three and four, and the second copy of the
        // links, appear only in PermissionDialog.
        spannableStringBuilder.append(fourthTip);
        contentView.setText(spannableStringBuilder);
    }

    /**
     * Same derivation as PermissionDialog.buildUrl: keeps apiServer up to the character before the
     * first "api" and appends the path, so apiServer must contain "api" past index 0 or substring
     * throws.
     */
    private String buildUrl(String url) {
        String server = AppConfig.apiServer;
        return server.substring(0, server.indexOf("api") - 1) + url;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the fields set in onCreate.
        if (v == cancelView) {
            // Cancel always dismisses, after the listener has run.
            if(cancelListener!=null){
                cancelListener.onCancel();
            }
            dismiss();
        } else if (v == confirmView) {
            if(confirmListener!=null){
                confirmListener.onConfirm();
            }
            // When dismissOnConfirm is false the popup stays open after confirm, and other code
            // must close it.
            if(PermissionTipConfig.dismissOnConfirm){
                dismiss();
            }
        }
    }
}
