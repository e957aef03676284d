/*
 * Hosts the label screen in a login-requiring QMUI fragment activity whose first fragment is
 * LabelHomeFragment. The companion start packs the board id, board theme color, optional card id
 * and a from-card-detail flag into a Bundle. It launches the activity through
 * QMUIFragmentActivity.intentOf, which hands that Bundle to LabelHomeFragment as its arguments.
 */
package cn.valmeno.xrb.board.ui.activity

import android.content.Context
import android.os.Bundle
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity
import cn.valmeno.xrb.board.ui.fragment.label.LabelHomeFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

@com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment(LabelHomeFragment::class)
class LabelActivity: KBQMUILoginFragmentActivity() {
    override fun getContextViewId(): Int {
        // Id of the container view that QMUI places the fragments in.
        return cn.valmeno.xrb.board.ui.R.id.custom_id_board_label
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun start(
            context: Context,
            boardId: String,
            boardThemeColor: Int,
            cardId: String?,
            fromCardDetail: Boolean
        ) {
            val bu = Bundle().apply {
                putString("boardId", boardId)
                putInt("boardThemeColor", boardThemeColor)
                // The "cardId" key is only written when a card id is given, so a null id leaves
                // the key absent rather than storing null.
                cardId?.let {
                    putString("cardId", it)
                }
                putBoolean("from_card_detail", fromCardDetail)
            }
            context.startActivity(
                QMUIFragmentActivity.intentOf(
                    context,
                    LabelActivity::class.java,
                    LabelHomeFragment::class.java,
                    bu
                )
            )
        }
    }
}
