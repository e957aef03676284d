/*
 * Builds a QMUI tip dialog made of a white spinner and an optional short message, without showing
 * it. The two-argument version is cancelable. The caller shows and dismisses the returned dialog.
 */
package cn.valmeno.xrb.base.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.ui.R;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public class TipDialogHelper {
    public static QMUITipDialog createTipDialog(Context ctx, String tip) {
        return createTipDialog(ctx, tip, true);
    }

    public static QMUITipDialog createTipDialog(Context ctx, String tip, boolean cancelable) {
        QMUITipDialog tipDialog = new QMUITipDialog(ctx);
        tipDialog.setCancelable(cancelable);
        // The custom layout must contain a ViewGroup with the id contentWrap, which receives the
        // spinner and then the message.
        tipDialog.setContentView(R.layout.kbui_tip_dialog_layout);
        ViewGroup rootView = tipDialog.findViewById(R.id.contentWrap);
        rootView.setBackgroundResource(R.drawable.kbui_tip_dialog_bg);
        QMUILoadingView loadingView = new QMUILoadingView(ctx);
        loadingView.setColor(Color.WHITE);
        // A 32 dp spinner, for example 96 px at 3 px per dp.
        loadingView.setSize(com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(ctx, 32));
        // -2 is WRAP_CONTENT for both sides, so the spinner keeps its own size.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        loadingView.setLayoutParams(layoutParams);
        rootView.addView(loadingView);
        // A null or empty tip adds no text view, leaving only the spinner.
        if (tip != null && tip.length() > 0) {
            TextView textView = new TextView(ctx);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
            textParams.topMargin = com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(ctx, 12);
            textView.setLayoutParams(textParams);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            // Longer messages wrap to at most two lines and are cut with an ellipsis at the end.
            textView.setMaxLines(2);
            textView.setTextColor(ContextCompat.getColor(ctx, android.R.color.white));
            // Sized in sp, so the text follows the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setText(tip);
            rootView.addView(textView);
        }
        return tipDialog;
    }
}
