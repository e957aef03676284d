/*
 * Hosts the aisle-copy flow in a QMUI fragment activity. start packs the board and aisle ids into
 * a Bundle, and intentOf opens this activity with CopyAisleHomeFragment as its first fragment,
 * which receives that Bundle as its arguments.
 */
package cn.valmeno.xrb.board.ui.activity

import android.content.Context
import android.os.Bundle
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.fragment.copy.CopyAisleHomeFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

@com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment(CopyAisleHomeFragment::class)
class CopyAisleActivity : KBQMUILoginFragmentActivity() {

    companion object {
        fun start(context: Context, boardId: String, aisleId: String) {
            val bundle = Bundle().apply {
                putString("boardId", boardId)
                putString("aisleId", aisleId)
            }
            context.startActivity(QMUIFragmentActivity.intentOf(context,
                CopyAisleActivity::class.java,
                CopyAisleHomeFragment::class.java,
                bundle)
            )
        }
    }

    /**
     * Fragments of this flow are placed in the container with this id.
     */
    override fun getContextViewId() = R.id.custom_id_copy_aisle
}
