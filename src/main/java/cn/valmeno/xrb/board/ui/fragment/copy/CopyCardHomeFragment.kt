/*
 * Lets the user pick a destination board and aisle for a card and then copies the card there. The
 * card id from the arguments is stored on a CopyCardFacade scoped to the host activity, and
 * onLazyLoad loads the card's info through it. The facade's target drives the top-bar OK button
 * and the two rows, which are refreshed on initData, onResume and each card-data emission.
 * EventBus events for the source board or card recolor the top bar or finish the activity.
 * Confirming runs copyCard, which shows a loading dialog until the copy succeeds or fails.
 */
package cn.valmeno.xrb.board.ui.fragment.copy

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.event.CardEvent
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.facade.CopyCardFacade
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DELETE
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CopyCardHomeFragment : KBQMUILoginFragment() {

    companion object

    private lateinit var topBar: QMUITopBarLayout
    private lateinit var rightTextButton: Button
    private lateinit var boardNameView: KBSettingItemView
    private lateinit var aisleNameView: KBSettingItemView

    /**
     * Scoped to baseFragmentActivity rather than this fragment, so the instance and its target
     * stay alive while other fragments are pushed over this one; the factory receives mLander.tag.
     */
    private val cardFacade by lazy {
        ViewModelProvider(baseFragmentActivity, CopyCardFacade.ViewModeFactory(mLander.tag))[CopyCardFacade::class.java]
    }

    override fun getLayoutId() = R.layout.fragment_copy_card_home

    private fun getFacade(): CopyCardFacade = cardFacade

    /**
     * The loading dialog currently owned by this fragment; null when none has been created or
     * after dismissTipDialog.
     */
    private var tipDialog: Dialog? = null

    /**
     * Observes the card-info listing: an error state logs and finishes the whole activity, while
     * each data emission repaints the top bar and re-reads the target.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        getFacade().getCardInfo().also { listing ->
            listing.state.observe(this, Observer {
                if (it.isError) {
                    QtLog.logError("obtainHomeData error msg is  ${it.msg?.localizedMessage ?: ""} ")
                    baseFragmentActivity.finish()
                }
            })
            listing.data.observe(this, Observer { complexCardDTO ->
                topBar.background = ColorUtil.createGradient(complexCardDTO.themeColor)
                updateCopyTargetViews()
            })
        }
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Touches the lateinit row views and button, so it must run only after initViews has assigned
     * them, or Kotlin throws UninitializedPropertyAccessException.
     */
    override fun initData() {
        super.initData()
        updateCopyTargetViews()
    }

    /**
     * Clearing the reference after dismissing means the next showTipDialog builds a fresh dialog
     * instead of finding a stale one.
     */
    fun dismissTipDialog() {
        tipDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            tipDialog = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardMemberUpdateEvent(event: BoardSyncState) {
        // Events for any board other than the card's current board are ignored.
        if (!TextUtils.equals(event.boardId, getFacade().currentCardInfo.boardId)) {
            return
        }
        // 2004: board member update
        if (event.index == CMD_KANBAN_MEMBER_DELETE) {
            handleBoardMemberUpdate(event)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: BoardEvent) {
        if (!TextUtils.equals(event.boardDTO.id, getFacade().currentCardInfo.boardId)) {
            return
        }
        // Only theme updates and board deletion matter here; every other index falls through to
        // Unit.
        when (event.index) {
            // theme color changed
            CMD_KANBAN_THEME_UPDATE -> {
                applyThemeColor(event.boardDTO.themeColor)
            }
            // board deleted
            CMD_KANBAN_DELETE -> {
                baseFragmentActivity.finish()
            }
            else -> Unit
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardUpdateEvent(event: CardEvent) {
        // Compared against the cardId set in parseArguments, so events for other cards are
        // dropped.
        if (!TextUtils.equals(event.cardDTO.id, getFacade().cardId)) {
            return
        }
        // 2216: card removed
        if (event.index == CMD_KB_CARD_DELETE) {
            baseFragmentActivity.finish()
        }
    }

    /**
     * Re-reading on resume shows any change to the facade's target made while this fragment was
     * covered.
     */
    override fun onResume() {
        super.onResume()
        updateCopyTargetViews()
    }

    override fun initViews(view: View) {
        super.initViews(view)

        topBar = findView(view, R.id.topbar)
        topBar.setTitle(getString(R.string.card_copy_home_title))
        topBar.addLeftBackImageButton().apply {
            setColorFilter(Color.WHITE)
            setThrottledClickListener(this) {
                popBackStack()
            }
        }
        rightTextButton = topBar.addRightTextButton(R.string.kb_common_ok, R.id.top_right_btn_ok)
        val tvCopyTips = findView<TextView>(view, R.id.tv_copy_tips)
        boardNameView = findView(view, R.id.siv_board_name)
        aisleNameView = findView(view, R.id.siv_aisle_name)
        boardNameView.setName(getString(R.string.card_copy_home_item_board))
        aisleNameView.setName(getString(R.string.card_copy_home_item_aisle))

        setThrottledClickListener(rightTextButton) {
            onConfirmClick()
        }

        // The board picker only opens once the target already has a board id; with a null target
        // or board id the tap does nothing.
        setThrottledClickListener(boardNameView) {
            val target = getFacade().target
            if (target?.boardId != null) {
                startFragment(SelectBoardFragment.newInstance())
            }
        }

        // The aisle picker needs both ids non-empty, and the board id is passed on so aisles are
        // listed for that board.
        setThrottledClickListener(aisleNameView) {
            val target = getFacade().target
            val aisleId = target?.aisleId
            val boardId = getFacade().target?.boardId
            if (!aisleId.isNullOrEmpty() && !boardId.isNullOrEmpty()) {
                startFragment(SelectAisleFragment.newInstance(boardId))
            }
        }
    }

    /**
     * The return inside let leaves parseArguments itself, so popBackStack runs only when the
     * bundle is null or has no "cardId" string.
     */
    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        bundle?.let {
            it.getString("cardId")?.let { cardId ->
                getFacade().cardId = cardId
                return
            }
        }
        popBackStack()
    }

    /**
     * Applies the same both-ids-non-empty rule that enables the OK button, so a tap that slips
     * through with a partial target is ignored.
     */
    private fun onConfirmClick() {
        val target = getFacade().target
        target?.let { target ->
            val boardId = target.boardId
            val aisleId = target.aisleId
            if (!boardId.isNullOrEmpty() && !aisleId.isNullOrEmpty()) {
                this.copyCard(boardId, aisleId)
            }
        }
    }

    /**
     * Each call attaches new observers to a fresh listing. LOADING is checked first and shows the
     * dialog; a loaded state dismisses it; an error dismisses it and shows the message as a
     * warning toast if there is one. A data emission pops back and shows the success toast.
     */
    private fun copyCard(boardId: String, aisleId: String) {
        getFacade().copyCard(boardId, aisleId).also { listing ->
            listing.state.observe(this, Observer { state ->
                when {
                    state == State.LOADING -> showTipDialog(getString(R.string.board_create_page_creating))
                    state.isLoaded -> dismissTipDialog()
                    state.isError -> {
                        dismissTipDialog()
                        state.msg?.let {
                            it.showWarnToast(baseFragmentActivity)
                        }
                    }
                }
            })

            listing.data.observe(this, Observer {
                popBackStack()
                ToastHelper.showSuccess(baseFragmentActivity, getString(R.string.card_copy_successful))
            })
        }

    }

    /**
     * Writes the color into currentCardInfo as well, so later reads of the card info see the new
     * theme.
     */
    private fun applyThemeColor(themeColor: Int) {
        getFacade().currentCardInfo.themeColor = themeColor
        topBar.background = ColorUtil.createGradient(themeColor)
    }

    /**
     * A null target disables OK and marks both rows unavailable. Otherwise each row is judged
     * alone: boardId "b1" with a null aisleId shows the board name with its arrow, marks the aisle
     * row unavailable and keeps OK disabled.
     */
    private fun updateCopyTargetViews() {
        val target = getFacade().target
        if (target == null) {
            setRightButtonEnabled(false)
            boardNameView.setRightViewVisibility(View.GONE)
            boardNameView.setContent(getString(R.string.card_copy_home_unavailable_board))
            aisleNameView.setRightViewVisibility(View.GONE)
            aisleNameView.setContent(getString(R.string.card_copy_home_unavailable_aisle))
            return
        }

        setRightButtonEnabled(target.boardId.isNullOrEmpty().not() && target.aisleId.isNullOrEmpty().not())
        if (target.boardId.isNullOrEmpty()) {
            boardNameView.setRightViewVisibility(View.GONE)
            boardNameView.setContent(getString(R.string.card_copy_home_unavailable_board))
        } else {
            boardNameView.setRightViewVisibility(View.VISIBLE)
            boardNameView.setContent(target.boardName)
        }
        if (target.aisleId.isNullOrEmpty()) {
            aisleNameView.setRightViewVisibility(View.GONE)
            aisleNameView.setContent(getString(R.string.card_copy_home_unavailable_aisle))
        } else {
            aisleNameView.setRightViewVisibility(View.VISIBLE)
            aisleNameView.setContent(target.aisleName)
        }
    }

    /**
     * Returns only when the event is for another account and not loaded. So an event for
     * mLander.tag finishes the activity whatever its state, and a loaded event finishes it
     * whatever its account.
     */
    fun handleBoardMemberUpdate(event: BoardSyncState) {
        if (event.accountId != mLander.tag && !event.isLoaded) {
            return
        }
        baseFragmentActivity.finish()
    }

    /**
     * The disabled state uses a dimmed white so the button reads as inactive against the gradient
     * top bar.
     */
    private fun setRightButtonEnabled(enabled: Boolean) {
        if (enabled) {
            rightTextButton.setTextColor(Color.WHITE)
            rightTextButton.isEnabled = true
        } else {
            rightTextButton.setTextColor(ContextCompat.getColor(baseFragmentActivity, R.color.white_color_45))
            rightTextButton.isEnabled = false
        }
    }

    /**
     * A dialog that is already showing is kept, so repeated LOADING emissions do not stack
     * dialogs.
     */
    private fun showTipDialog(message: String) {
        if (tipDialog?.isShowing == true) {
            return
        }
        QMUITipDialog.Builder(baseFragmentActivity).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(message).create().also {
                tipDialog = it
                tipDialog?.show()
            }
    }
}
