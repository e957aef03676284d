/*
 * Hosts QMUI fragments in custom_id_fragment_container, starting with StarBoardListFragment unless
 * told otherwise, and switches the status bar to light mode after creation. Its companion offers
 * no start helpers.
 */
package cn.valmeno.xrb.board.ui.activity

import android.os.Bundle
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.fragment.StarBoardListFragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

@com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment(StarBoardListFragment::class)
class FragmentThemeRootActivity : KBQMUILoginFragmentActivity() {

    companion object {
    }

    override fun getContextViewId(): Int {
        return R.id.custom_id_fragment_container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
