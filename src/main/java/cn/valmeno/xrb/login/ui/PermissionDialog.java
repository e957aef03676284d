/*
 * Shows a non-cancelable privacy agreement dialog until the user has agreed, keeping the agreed
 * flag in RemoteSPUtils. checkAndShow is the entry point: it reads the flag and either posts a
 * PrivacyAgreedEvent at once and returns true, or builds the dialog and returns false. showDialog
 * inflates the tip layout, sizes the window through adjustDialogWidth and fills the text through
 * setupAgreementText. setupAgreementText calls appendAgreementLinks twice to add user agreement
 * and privacy policy links, whose addresses come from buildUrl. The dialog field is shared by
 * these methods and the button handlers, and it is only set once showDialog runs.
 */
package cn.valmeno.xrb.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.sdk.event.PrivacyAgreedEvent;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.base.ui.helper.DrawableHelperKt;
import cn.valmeno.xrb.base.ui.widget.ExplorerLinkSpan;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public class PermissionDialog {
    /**
     * Package-private; when null, confirming still stores the agreement and dismisses, but posts
     * no event and calls nothing.
     */
    OnConfirmListener confirmListener;
    /**
     * Called after the dialog is dismissed on cancel; may be null.
     */
    com.lxj.xpopup.interfaces.OnCancelListener cancelListener;
    /**
     * Null until showDialog runs; adjustDialogWidth and both click handlers dereference it.
     */
    public Dialog dialog;

    public static boolean hasAgreed(Context context) {
        return RemoteSPUtils.Companion.isPermissionAgreed(context);
    }

    public static void markAgreed(Context context) {
        RemoteSPUtils.Companion.setPermissionAgreed(context);
    }

    /**
     * Returns this so both setters can be chained before checkAndShow.
     */
    public PermissionDialog setConfirmListener(OnConfirmListener onClickListener) {
        this.confirmListener = onClickListener;
        return this;
    }

    private void showDialog(Activity activity) {
        final ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.login_dialog_permission_tip, null);
        // setCancelable(false) keeps back presses and outside touches from closing the dialog, so
        // only the two buttons dismiss it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setCancelable(false);
        dialog = dialogBuilder.create();
        // dialog must be assigned before adjustDialogWidth, which reads dialog.getWindow().
        dialog.show();
        adjustDialogWidth(activity);
        //设置协议内容
        TextView contentTextView = contentView.findViewById(R.id.tv_content);
        setupAgreementText(activity, contentTextView);
        View confirmView = contentView.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the dialog closes and before the listener runs, so a
                // later checkAndShow returns true.
                PermissionDialog.markAgreed(activity.getApplicationContext());
                dialog.dismiss();
                if(confirmListener!=null){
                    // The PrivacyAgreedEvent is posted only inside this null check, so with no
                    // confirm listener set the confirm path sends no event.
                    ServiceRouter.getService(EventBusService.class).post(new PrivacyAgreedEvent());
                    confirmListener.onConfirm();
                }
            }
        });
        // Rounded background in the app colour; the second argument is 20 dp converted to pixels
        // for this screen.
        Drawable contentDrawable = DrawableHelperKt.createRoundedDrawable(ContextCompat.getColor(activity, R.color.kb_app_color),(float)(DensityUtils.dp2px(activity, 20.0F)));
        confirmView.setBackground(contentDrawable);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stores nothing, so the next checkAndShow shows the dialog again.
                dialog.dismiss();
                if(cancelListener!=null){
                    cancelListener.onCancel();
                }
            }
        });
        // WRAP_CONTENT here; the window width itself was already fixed by adjustDialogWidth.
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public PermissionDialog setCancelListener(com.lxj.xpopup.interfaces.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Returns true only when an agreement was already stored; a false result means the dialog is
     * now showing and the answer arrives through the listeners.
     */
    public boolean checkAndShow(Activity activity) {
        boolean hasAgreed = hasAgreed(activity.getApplicationContext());
        if (!hasAgreed) {
            showDialog(activity);
        }
        // The event is posted here only for an earlier agreement; a fresh agreement posts it from
        // the confirm handler instead.
        if(hasAgreed){
            ServiceRouter.getService(EventBusService.class).post(new PrivacyAgreedEvent());
        }
        return hasAgreed;
    }

    /**
     * Requires dialog to be non-null, so it can only be called after showDialog has created it.
     */
    public void adjustDialogWidth(Context context) {
        //横竖屏时窗口宽度设置不一样
        int currentOrientation = context.getResources().getConfiguration().orientation;
        //屏幕尺寸
        Point screenSize = DensityUtils.getScreenSize(context);
        // Takes 80% of the x dimension in portrait and of the y dimension otherwise, truncated to
        // int; e.g. x = 1080 in portrait gives 864 px.
        int width = (int) ((currentOrientation == Configuration.ORIENTATION_PORTRAIT ? screenSize.x : screenSize.y) * 0.8);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(lp);
        //设置dialog的背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Builds the text in this order: tip one, the two links, tip two, tip three, the two links
     * again, then tip four.
     */
    private void setupAgreementText(Activity activity, TextView textView) {
        // LinkMovementMethod lets the link spans added below respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        //添加第一段文字
        String firstTip = activity.getString(R.string.login_application_permission_tip_one);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(firstTip);
        appendAgreementLinks(activity, spannableStringBuilder);

        String secondTip = activity.getString(R.string.login_application_permission_tip_two);
        spannableStringBuilder.append(secondTip);
        String thirdTip = activity.getString(R.string.login_application_permission_tip_three);
        spannableStringBuilder.append(thirdTip);
        appendAgreementLinks(activity, spannableStringBuilder);
        String forthTip = activity.getString(R.string.login_application_permission_tip_four);
        spannableStringBuilder.append(forthTip);

        textView.setText(spannableStringBuilder);
    }

    /**
     * Appends each title and then spans its last title-length characters, so each span starts at
     * length() minus the title length; e.g. if length is 20 after appending a 6-character title,
     * the spans cover 14 to 20. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later outside these
     * spans.
     */
    private void appendAgreementLinks(Context context, SpannableStringBuilder spannableStringBuilder) {
        //添加《用户协议》
        String userAgreementStr = context.getString(R.string.login_page_user_agreement);
        spannableStringBuilder.append(userAgreementStr);
        ExplorerLinkSpan mUserAgreement = new ExplorerLinkSpan(context);
        mUserAgreement.setUrl(buildUrl("/q/register_info.html"));
        spannableStringBuilder.setSpan(mUserAgreement, spannableStringBuilder.length() - userAgreementStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //链接颜色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_030E2C_85)), spannableStringBuilder.length() - userAgreementStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //链接加粗
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), spannableStringBuilder.length() - userAgreementStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The separator between the two links carries no spans.
        spannableStringBuilder.append(context.getString(R.string.login_page_with));
        //添加《隐私政策》
        String privacyPolicyStr = context.getString(R.string.login_page_privacy_policy);
        spannableStringBuilder.append(privacyPolicyStr);
        ExplorerLinkSpan mPrivacyPolicy = new ExplorerLinkSpan(context);
        mPrivacyPolicy.setUrl(buildUrl("/q/private_policy.html"));
        spannableStringBuilder.setSpan(mPrivacyPolicy, spannableStringBuilder.length() - privacyPolicyStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //链接颜色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_030E2C_85)), spannableStringBuilder.length() - privacyPolicyStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //链接加粗
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), spannableStringBuilder.length() - privacyPolicyStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Keeps apiServer up to, but not including, the character just before the first "api", then
     * appends the path; e.g. if "api" starts at index 13, characters 0 to 11 are kept. If
     * apiServer lacks "api" or starts with it, the end index is negative and substring throws.
     */
    private String buildUrl(String url) {
        String server = AppConfig.apiServer;
        return server.substring(0, server.indexOf("api") - 1) + url;
    }
}
