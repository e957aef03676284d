/*
 * Hosts the settings, feedback and about fragments in one QMUI fragment activity. The openXxxPage
 * helpers pass the matching fragment class as the first fragment, and FeedBackFragment is the
 * annotated default. Fragments live in the custom_id_mine_fragment_container view. Activity
 * results are forwarded to every fragment in the container.
 */
package cn.valmeno.xrb.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.fragment.AboutFragment
import cn.valmeno.xrb.mine.fragment.FeedBackFragment
import cn.valmeno.xrb.mine.fragment.SettingFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

@DefaultFirstFragment(FeedBackFragment::class)
@Route(path = "/mine/activity/root/index")
class MineFragmentRootActivity : KBQMUILoginFragmentActivity() {
    companion object {

        fun openSettingPage(context: Context) {
            launch(context = context, firstFragment = SettingFragment::class.java)
        }

        fun openFeedbackPage(context: Context) {
            launch(context = context, firstFragment = FeedBackFragment::class.java)
        }

        fun openAboutPage(context: Context) {
            launch(context = context, firstFragment = AboutFragment::class.java)
        }

        /**
         * Callers may omit the bundle; null is replaced with an empty Bundle, so createIntent
         * always receives a non-null one.
         */
        fun launch(context: Context, bundle: Bundle? = null, firstFragment: Class<out QMUIFragment>) {
            context.startActivity(createIntent(context, firstFragment, bundle ?: Bundle()))
        }

        private fun createIntent(context: Context, firstFragment: Class<out QMUIFragment>, bundle: Bundle): Intent {
            return QMUIFragmentActivity.intentOf(context, MineFragmentRootActivity::class.java, firstFragment, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun getContextViewId(): Int {
        return R.id.custom_id_mine_fragment_container
    }

    /**
     * Results reach the fragments only through this loop. This matters for fragments that start
     * activities through the host, and each fragment must ignore request codes that are not its
     * own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 将页面的 onActivityResult 事件传递给 Fragment
        val fragments: MutableList<Fragment> = containerFragmentManager.fragments
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

}
