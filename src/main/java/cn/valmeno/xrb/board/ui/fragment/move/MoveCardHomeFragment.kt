/*
 * Drives the card-move screen. It loads the card's info through MoveCardFacade and shows the
 * chosen target aisle and list position. When OK is tapped, it sends the move. The facade is
 * scoped to the hosting activity, so SelectToAisleFragment writes its selection into the same
 * instance, and refreshItems reads it back here. A failed card load finishes the whole activity,
 * while a failed move only shows a warning toast and keeps the screen open.
 */
package cn.valmeno.xrb.board.ui.fragment.move

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.facade.MoveCardFacade
import cn.valmeno.xrb.board.ui.facade.PositionType
import cn.valmeno.xrb.board.ui.helper.showListPositionMenu
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.functions.Consumer

class MoveCardHomeFragment : KBQMUILoginFragment() {

    private lateinit var topBar: QMUITopBarLayout

    private lateinit var aisleNameView: KBSettingItemView
    private lateinit var positionNameView: KBSettingItemView

    /**
     * Created lazily from the activity's ViewModelProvider with a factory built from lander.tag,
     * so this screen and the aisle picker get the same facade and share its selection state.
     */
    private val facade by lazy {
        ViewModelProvider(
            baseFragmentActivity, MoveCardFacade.ViewModeFactory(lander.tag)
        ).get(MoveCardFacade::class.java)
    }

    private var loadingDialog: QMUITipDialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_move_card_home

    override fun onLazyLoad() {
        super.onLazyLoad()
        // getCardInfo returns a holder with separate state and data live values; both are observed
        // with this fragment as lifecycle owner.
        facade.getCardInfo().run {
            state.observe(this@MoveCardHomeFragment, Observer<State> {
                if (it.isError) {
                    QtLog.logError("obtainHomeData error msg is  ${it.msg?.localizedMessage ?: ""} ")
                    // An error here finishes the hosting activity, not just this fragment.
                    baseFragmentActivity.finish()
                }
            })
            data.observe(this@MoveCardHomeFragment, Observer<ComplexCardDTO> { dto ->
                topBar.setBackground(ColorUtil.createGradient(dto.themeColor))
                // Refreshing after data arrives makes the rows match whatever the facade holds
                // once the card is loaded.
                refreshItems()
            })
        }
    }

    override fun initData() {
        super.initData()
        refreshItems()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume picks up an aisle chosen in SelectToAisleFragment, which stores it
        // in the shared facade before popping back here.
        refreshItems()
    }

    override fun shouldRegisterEventBus(): Boolean {
        return false
    }

    override fun initViews(view: View) {
        super.initViews(view)
        topBar = findView(view, R.id.topbar)
        topBar.setTitle(getString(R.string.card_move_home_title))
        val backButton = topBar.addLeftBackImageButton()
        backButton.setColorFilter(Color.WHITE)
        setThrottledClickListener(backButton, Consumer<Any> { popBackStack() })

        val okButton =
            topBar.addRightTextButton(R.string.kb_common_ok, R.id.top_right_btn_ok)
        setThrottledClickListener(okButton, Consumer<Any> { moveCard() })

        aisleNameView =
            findView<KBSettingItemView>(view, R.id.siv_aisle_name).apply {
                setName(getString(R.string.card_move_home_aisle_item))
            }
        positionNameView =
            findView<KBSettingItemView>(view, R.id.siv_position_name).apply {
                setName(getString(R.string.card_move_home_position_item))
            }

        setThrottledClickListener(aisleNameView, Consumer<Any> {
            // The current card's boardId is passed to the picker as its kanbanId argument.
            startFragment(SelectToAisleFragment.newInstance(facade.getCurrentCardInfo().boardId!!))
        })
        setThrottledClickListener(positionNameView, Consumer<Any> {
            // The two lambdas handle the top-of-list and end-of-list choices; each stores the
            // choice in the facade and relabels the rows at once.
            showListPositionMenu(requireActivity(), {
                facade.setPositionType(PositionType.TOP_OF_LIST)
                refreshItems()
            }, {
                facade.setPositionType(PositionType.END_OF_LIST)
                refreshItems()
            })
        })
    }

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        // takeIf turns an empty string into null, so a missing bundle, a missing key or "" all
        // fall through to the elvis branch and pop the screen.
        bundle?.getString("cardId")?.takeIf { it.isNotEmpty() }?.run {
            facade.setCardId(this)
        } ?: popBackStack()
    }

    private fun moveCard() {
        // The selected item's id is sent as the board id and its left text as the aisle id.
        val boardId = facade.getSelectedItemId()
        val aisleId = facade.getSelectedItemLeftText()

        // Until an aisle has been chosen, OK does nothing and shows no message.
        if (boardId.isNullOrEmpty() || aisleId.isNullOrEmpty()) {
            return
        }

        loadingDialog =
            TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        loadingDialog?.show()

        // Each tap registers fresh observers on the result of move; the loading dialog is
        // dismissed on either the loaded or the error state.
        facade.move(boardId, aisleId).run {
            state.observe(this@MoveCardHomeFragment, Observer<State> {
                if (it.isLoaded) {
                    loadingDialog?.dismiss()
                } else if (it.isError) {
                    loadingDialog?.dismiss()
                    it.msg?.let { msg -> msg.showWarnToast(baseFragmentActivity) }
                }
            })

            // Any emitted value is treated as success: the screen pops back and a success toast is
            // shown.
            data.observe(this@MoveCardHomeFragment, Observer<Any?> {
                popBackStack()
                ToastHelper.showSuccess(baseFragmentActivity, getString(R.string.card_move_successful))
            })
        }
    }

    /**
     * Reads the selected aisle text and the position label from the facade; called from initData,
     * onResume, card-data arrival and each position choice.
     */
    private fun refreshItems() {
        aisleNameView.setContent(facade.getSelectedItemLeftText())
        positionNameView.setContent(facade.getPositionType().label)
    }
}
