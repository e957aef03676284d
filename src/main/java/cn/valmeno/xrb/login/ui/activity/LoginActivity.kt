/*
 * Hosts the login fragments, starting with LoginHomeFragment unless the launching intent names
 * another first fragment. onCreate moves the errorCode extra into the fragment argument bundle and
 * then asks ActivityStack to finish the other activities. The companion builds launch intents for
 * the home entry or the WeChat bind-phone entry. Activity results and intents are handed to
 * LarkSSO in onActivityResult, onNewIntent and onResume, so the Lark SSO result is parsed on each
 * path that brings the activity back.
 */
package cn.valmeno.xrb.login.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.valmeno.xrb.base.service.lifecycle.ActivityStack
import cn.valmeno.xrb.base.ui.activity.KBQMUIFragmentActivity
import cn.valmeno.xrb.login.ui.R
import cn.valmeno.xrb.login.ui.fragment.LoginBindPhoneFragment
import cn.valmeno.xrb.login.ui.fragment.LoginHomeFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment
import com.ss.android.larksso.LarkSSO

@DefaultFirstFragment(LoginHomeFragment::class)
@Route(path = "/login/index")
class LoginActivity : KBQMUIFragmentActivity() {
    override fun getContextViewId(): Int {
        return R.id.custom_id_login
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 如果是飞书登录则会进这里
        LarkSSO.inst()
            .parseIntent(this, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing errorCode extra, or a null intent, becomes 0. The value is copied into the
        // bundle under qmui_intent_fragment_arg before super.onCreate, so it is already in place
        // when the base class runs.
        val errorCode = intent?.getIntExtra("errorCode", 0) ?: 0
        val args = intent.getBundleExtra("qmui_intent_fragment_arg") ?: Bundle()
        args.putInt("errorCode", errorCode)
        intent.putExtra("qmui_intent_fragment_arg", args)
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance().finishOtherActivities(
            LoginActivity::class.java
        )
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val code: String? = intent.getStringExtra("weXin_code")
            // A weXin_code extra replaces the current fragment with LoginBindPhoneFragment;
            // without it, the fragment stack is left as it is.
            if (code != null) {
                startFragmentAndDestroyCurrent(LoginBindPhoneFragment.newInstance(code), false)
            }
        }
        // 交给飞书 SSO 处理
        LarkSSO.inst()
            .parseIntent(this, intent)
    }

    override fun onResume() {
        super.onResume()
        // 交给飞书 SSO 处理
        LarkSSO.inst()
            .parseIntent(this, intent)
    }

    companion object LoginLauncher {
        fun launchWithErrorCode(context: Context, errorCode: Int) {
            val args = Bundle()
            args.putInt("errorCode", errorCode)
            context.startActivity(
                createIntent(
                    context,
                    LoginHomeFragment::class.java,
                    args
                )
            )
        }

        fun launchWithWeChatCode(
            context: Context,
            weXinCode: String,
            needBackOneKeyLoginPage: Boolean = false,
            isSigleTop: Boolean = false
        ) {
            val args = Bundle()
            args.putString("weXin_code", weXinCode)
            args.putBoolean("needBackOneKeyLoginPage", needBackOneKeyLoginPage)
            val intent = createIntent(
                context,
                LoginBindPhoneFragment::class.java,
                args
            )
            // With SINGLE_TOP, an existing LoginActivity at the top of the task receives the
            // intent in onNewIntent instead of a new instance being started.
            if (isSigleTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            context.startActivity(intent)
        }

        private fun createIntent(
            context: Context,
            firstFragmentClass: Class<out QMUIFragment>,
            args: Bundle
        ): Intent {
            return QMUIFragmentActivity.intentOf(
                context,
                LoginActivity::class.java,
                firstFragmentClass,
                args
            )
        }
    }
}
