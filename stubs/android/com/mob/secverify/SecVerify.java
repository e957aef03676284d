// Stand-in for Mob SecVerify (carrier one-click login, not served by any registry). No operator
// gateway is reachable here: the phone number and operator are the ones this machine's SIM reports
// (TelephonyManager), and the operator token is made on this machine in the form
// token "secverify:<phone>:<nonce>", opToken "<nonce>", operator "CMCC" | "CUCC" | "CTCC".
package com.mob.secverify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.login.impl.cmcc.CmccOAuthProxyActivity;
import com.mob.secverify.ui.component.LoginAdapter;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class SecVerify {
    private static Class<? extends LoginAdapter> adapterClass;
    private static boolean autoFinishOAuthPage = true;
    private static VerifyCallback callback;
    private static WeakReference<Activity> oAuthPage = new WeakReference<>(null);

    /** True once MobSDK is initialized and the privacy policy granted, with the SIM ready and reporting its phone number and a known operator. */
    public static boolean isVerifySupport() {
        return MobSDK.isPolicyGranted() && simPhone() != null && simOperator() != null;
    }

    public static void setAdapterClass(Class<? extends LoginAdapter> adapterClass) {
        SecVerify.adapterClass = adapterClass;
    }

    public static void autoFinishOAuthPage(boolean autoFinish) {
        autoFinishOAuthPage = autoFinish;
    }

    public static void setTimeOut(int millis) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /** Opens the authorization page; its buttons end in one of the callback's outcomes. */
    public static void verify(VerifyCallback callback) {
        if (!isVerifySupport()) {
            callback.onFailure(new VerifyException(6119140, "one-click login is not supported on this device"));
            return;
        }
        SecVerify.callback = callback;
        Context context = MobSDK.getContext();
        context.startActivity(new Intent(context, CmccOAuthProxyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void finishOAuthPage() {
        Activity page = oAuthPage.get();
        if (page == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            page.finish();
        } else {
            new Handler(Looper.getMainLooper()).post(page::finish);
        }
    }

    /** Used by the authorization page: remembers it for finishOAuthPage and names the adapter to host. */
    public static Class<? extends LoginAdapter> onPageCreated(Activity page) {
        oAuthPage = new WeakReference<>(page);
        return adapterClass;
    }

    /** Used by the authorization page: the user confirmed the number, so an operator token is handed back. */
    public static void login(Activity page) {
        String phone = simPhone();
        String operator = simOperator();
        if (callback != null) {
            if (phone == null || operator == null) {
                callback.onFailure(new VerifyException(6119140, "no SIM phone number"));
            } else {
                String nonce = UUID.randomUUID().toString().replace("-", "");
                callback.onComplete(new VerifyResult("secverify:" + phone + ":" + nonce, nonce, operator));
            }
        }
        autoFinish(page);
    }

    /** Used by the authorization page: the user closed it. */
    public static void cancel(Activity page) {
        if (callback != null) {
            callback.onUserCanceled();
        }
        autoFinish(page);
    }

    /** Used by the authorization page: the user chose another way to log in. */
    public static void otherLogin(Activity page) {
        if (callback != null) {
            callback.onOtherLogin();
        }
        autoFinish(page);
    }

    private static void autoFinish(Activity page) {
        if (autoFinishOAuthPage) {
            page.finish();
        }
    }

    /** The masked phone number the page shows, e.g. 138****8000. */
    public static String maskedPhone() {
        String phone = simPhone();
        return phone == null || phone.length() < 7 ? "" : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private static TelephonyManager telephony() {
        Context context = MobSDK.getContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String simPhone() {
        TelephonyManager tm = telephony();
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return null;
        }
        try {
            String number = tm.getLine1Number();
            if (TextUtils.isEmpty(number)) {
                return null;
            }
            return number.startsWith("+86") ? number.substring(3) : number;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String simOperator() {
        TelephonyManager tm = telephony();
        String mccMnc = tm == null ? null : tm.getSimOperator();
        if (mccMnc == null) {
            return null;
        }
        switch (mccMnc) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return null;
        }
    }
}
