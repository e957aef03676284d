/*
 * Hosts the card-copy flow in a QMUI fragment activity. start puts the card id into a Bundle, and
 * intentOf launches this activity with CopyCardHomeFragment first, passing that Bundle as the
 * fragment's arguments.
 */
package cn.valmeno.xrb.board.ui.activity

import android.content.Context
import android.os.Bundle
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.fragment.copy.CopyCardHomeFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

@com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment(CopyCardHomeFragment::class)
class CopyCardActivity : KBQMUILoginFragmentActivity() {

    companion object {
        fun start(context: Context, cardId: String) {
            val bundle = Bundle().apply {
                putString("cardId", cardId)
            }
            context.startActivity(QMUIFragmentActivity.intentOf(context,
                CopyCardActivity::class.java,
                CopyCardHomeFragment::class.java,
                bundle)
            )
        }
    }

    /**
     * Container id into which this activity places its fragments.
     */
    override fun getContextViewId() = R.id.custom_id_copy_card
}
