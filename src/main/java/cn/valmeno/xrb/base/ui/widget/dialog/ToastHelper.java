/*
 * Shows a short, centered toast with an icon and a message on a white background, using a custom
 * layout through ToastUtils. The public methods differ only in the type code they pass: 2 for
 * success, 3 for error, 4 for warning.
 */
package cn.valmeno.xrb.base.ui.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.ui.R;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ViewUtils;

public class ToastHelper {

    public static void showError(Context context, CharSequence text) {
        showToast(context, 3, text);
    }

    public static void showSuccess(Context context, CharSequence text) {
        showToast(context, 2, text);
    }

    public static void showWarning(Context context, CharSequence text) {
        showToast(context, 4, text);
    }

    public static void showWarning(Context context, @StringRes int text) {
        // Resolves the string resource with the given context before showing it.
        showToast(context, 4, context.getString(text));
    }

    private static void showToast(Context context, int type, CharSequence text) {
        View toastView = ViewUtils.layoutId2View(R.layout.kbui_tip_toast_layout);
        ViewGroup contentWrap = toastView.findViewById(R.id.contentWrap);
        ImageView toasIconIV = toastView.findViewById(R.id.iv_toast_icon);
        TextView toastTextTV = toastView.findViewById(R.id.tv_toast_content);
        // Caps the message width at 180 dp, so long text wraps instead of widening the toast.
        toastTextTV.setMaxWidth(DensityUtils.dp2px(context, 180));
        // Any type other than 2 or 3 gets the warning icon.
        if (type == 2) {
            toasIconIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_tip_success));
        } else if (type == 3) {
            toasIconIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_tip_error));
        } else {
            toasIconIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_tip_warning));
        }
        toastTextTV.setText(text);
        ToastUtils utils = ToastUtils.make();
        utils.setBgResource(R.drawable.kbui_tip_dialog_white_bg);
        // Offsets of 0 keep the toast at the exact screen center.
        utils.setGravity(Gravity.CENTER, 0, 0);
        utils.setDurationIsLong(false);
        // Shows the custom view rather than plain text; setDurationIsLong(false) keeps the toast
        // short.
        utils.show(toastView);
    }

}
