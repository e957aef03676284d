package cn.valmeno.xrb.mine.activity

import android.content.Context
import android.os.Bundle
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.fragment.LogoutHomeFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.qmuiteam.qmui.arch.f.a_2
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

@a_2(LogoutHomeFragment::class)
class LogoutActivity : KBQMUILoginFragmentActivity() {
    companion object {
        /**
         * Starts with LogoutHomeFragment, the same fragment named in the class annotation.
         */
        fun launch(context: Context) {
            context.startActivity(QMUIFragmentActivity.a(context, LogoutActivity::class.java, LogoutHomeFragment::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun m(): Int {
        return R.id.custom_id_logout_account
    }
}
