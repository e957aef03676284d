/*
 * Hosts the move-card flow in a login-requiring QMUI fragment activity that opens on
 * MoveCardHomeFragment. The companion launch puts the card id under "cardId" in a Bundle and
 * starts the activity with QMUIFragmentActivity.intentOf, so the fragment receives that id as its
 * argument.
 */
package cn.valmeno.xrb.board.ui.activity

import android.content.Context
import android.os.Bundle
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity
import cn.valmeno.xrb.board.ui.fragment.move.MoveCardHomeFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

@com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment(MoveCardHomeFragment::class)
class MoveCardActivity : KBQMUILoginFragmentActivity() {
    override fun getContextViewId(): Int {
        // Id of the container view that QMUI places the move-card fragments in.
        return cn.valmeno.xrb.board.ui.R.id.custom_id_copy_aisle
    }

    companion object {
        fun launch(
            context: Context,
            cardId: String
        ) {
            val bu = Bundle().apply {
                putString("cardId", cardId)
            }
            context.startActivity(
                QMUIFragmentActivity.intentOf(
                    context,
                    MoveCardActivity::class.java,
                    MoveCardHomeFragment::class.java,
                    bu
                )
            )
        }
    }
}
