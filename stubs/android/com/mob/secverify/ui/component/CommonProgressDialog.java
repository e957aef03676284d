// Stand-in for Mob SecVerify (carrier one-click login, not served by any registry): the progress
// dialog the authorization page shows while it fetches the operator token.
package com.mob.secverify.ui.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class CommonProgressDialog {
    private static Dialog dialog;

    public static void showProgressDialog(Context context) {
        dismissProgressDialog();
        dialog = ProgressDialog.show(context, null, null, true);
    }

    public static void dismissProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
