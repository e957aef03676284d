package cn.valmeno.xrb.base.service.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * App-wide flags kept in preferences: whether the user agreed to the privacy policy, whether the
 * first-run guide was shown, whether push is on.
 */
class RemoteSPUtils {
    companion object {
        private const val PREFS = "remote_sp"
        private const val KEY_AGREED = "agreement_agreed"
        private const val KEY_GUIDE_SHOWN = "login_guide_shown"
        private const val KEY_PUSH_OPEN = "app_push_open"

        @JvmStatic
        fun getSharedPreferences(context: Context, name: String, mode: Int): SharedPreferences =
            context.applicationContext.getSharedPreferences(name, mode)

        private fun prefs(context: Context) = getSharedPreferences(context, PREFS, Context.MODE_PRIVATE)

        @JvmStatic
        fun hasAgreementAgreed(context: Context): Boolean = prefs(context).getBoolean(KEY_AGREED, false)

        @JvmStatic
        fun isPermissionAgreed(context: Context): Boolean = hasAgreementAgreed(context)

        @JvmStatic
        fun setPermissionAgreed(context: Context) {
            prefs(context).edit().putBoolean(KEY_AGREED, true).apply()
        }

        @JvmStatic
        fun isNotShowPermissionDialog(context: Context): Boolean = hasAgreementAgreed(context)

        /**
         * True until the first-run guide has been shown (see [init]).
         */
        @JvmStatic
        fun isFirstLogin(context: Context): Boolean = !prefs(context).getBoolean(KEY_GUIDE_SHOWN, false)

        @JvmStatic
        fun shouldShowLoginGuide(context: Context): Boolean = isFirstLogin(context)

        /**
         * Called by the guide screen: from now on the app opens on the login screen.
         */
        @JvmStatic
        fun init(context: Context) {
            prefs(context).edit().putBoolean(KEY_GUIDE_SHOWN, true).apply()
        }

        @JvmStatic
        fun isAppPushOpen(context: Context): Boolean = prefs(context).getBoolean(KEY_PUSH_OPEN, true)
    }
}
