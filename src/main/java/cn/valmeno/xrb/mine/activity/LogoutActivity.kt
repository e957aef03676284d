/*
 * Hosts the logout flow as a QMUI fragment activity, opening with LogoutHomeFragment. The fragment
 * is chosen both by the annotation and by the intent that launch builds. Fragments go into the
 * custom_id_logout_account container, and onCreate switches the status bar to light mode.
 */
package cn.valmeno.xrb.mine.activity

import android.content.Context
import android.os.Bundle
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.fragment.LogoutHomeFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

@DefaultFirstFragment(LogoutHomeFragment::class)
class LogoutActivity : KBQMUILoginFragmentActivity() {
    companion object {
        fun launch(context: Context) {
            context.startActivity(QMUIFragmentActivity.intentOf(context, LogoutActivity::class.java, LogoutHomeFragment::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun getContextViewId(): Int {
        return R.id.custom_id_logout_account
    }
}
