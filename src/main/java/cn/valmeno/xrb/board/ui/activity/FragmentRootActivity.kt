/*
 * Hosts a QMUI fragment stack in custom_id_fragment_container, starting with StarBoardListFragment
 * when no other first fragment is named. Every companion start helper builds its intent through
 * createFragmentIntent, which names this activity, the first fragment class and its arguments.
 * Callers only choose the fragment and optional arguments. Once created, the activity switches the
 * status bar to light mode.
 */
package cn.valmeno.xrb.board.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.fragment.CardRemindFragment
import cn.valmeno.xrb.board.ui.fragment.StarBoardListFragment
import cn.valmeno.xrb.board.ui.fragment.group.GroupManagerFragment
import cn.valmeno.xrb.board.ui.fragment.group.SelectGroupFragment
import cn.valmeno.xrb.board.ui.fragment.template.TemplatePreviewFragment
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

@com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment(StarBoardListFragment::class)
class FragmentRootActivity : KBQMUILoginFragmentActivity() {

    companion object {
        fun startGroupManager(context: Context) {
            startFragment(context, firstFragment = GroupManagerFragment::class.java)
        }

        @JvmStatic
        fun startStarBoard(context: Context) {
            startFragment(context, firstFragment = StarBoardListFragment::class.java)
        }

        fun startTemplatePreview(context: Context, fragmentArgs: Bundle) {
            startFragment(context, fragmentArgs, firstFragment = TemplatePreviewFragment::class.java)
        }

        fun startCardRemind(context: Context, fragmentArgs: Bundle?) {
            startFragment(context, fragmentArgs, firstFragment = CardRemindFragment::class.java)
        }

        @JvmStatic
        fun startSelectGroup(context: Context, fragmentArgs: Bundle?) {
            startFragment(context, fragmentArgs, firstFragment = SelectGroupFragment::class.java)
        }

        /**
         * A null argument Bundle is replaced by an empty one, so the intent always carries
         * arguments. The activity is started without asking for a result.
         */
        fun startFragment(
            context: Context, fragmentArgs: Bundle? = null,
            firstFragment: Class<out QMUIFragment>
        ) {
            val args = fragmentArgs ?: Bundle()
            context.startActivity(createFragmentIntent(context, firstFragment, args))
        }

        /**
         * Needs an Activity because the result returns to that activity's onActivityResult under
         * requestCode.
         */
        fun startFragmentForResult(
            context: Activity,
            requestCode: Int,
            fragmentArgs: Bundle?,
            firstFragment: Class<out QMUIFragment>
        ) {
            val args = fragmentArgs ?: Bundle()
            context.startActivityForResult(
                createFragmentIntent(context, firstFragment, args), requestCode
            )
        }

        /**
         * QMUIFragmentActivity.intentOf is given FragmentRootActivity, so every helper here opens
         * this class.
         */
        private fun createFragmentIntent(
            context: Context, fragment: Class<out QMUIFragment>, fragmentArgs: Bundle
        ): Intent {
            return QMUIFragmentActivity.intentOf(
                context, FragmentRootActivity::class.java, fragment, fragmentArgs
            )
        }
    }

    /**
     * Container view into which the first fragment and later fragments are placed.
     */
    override fun getContextViewId(): Int {
        return R.id.custom_id_fragment_container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
