/*
 * Binds one related-board row in a node list from an ItemRelationBoardNode, which holds a result
 * code and an optional BoardDTO. convert picks one of three states from these: board info, a fixed
 * "board deleted" message, or an error message that may carry a tap-to-retry link. The retry link
 * calls loadBoard. loadBoard shows the spinner, fetches the board through KanbanApi, and writes
 * the new code and DTO back into the node. The item view's tag holds the node id, which ties each
 * request to the row that started it, so convert reruns only if that row still shows the same
 * node.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.service.model.toBoardDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.user.sdk.PayService
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import im.valmeno.xrb.PayFeatures
import com.alibaba.android.arouter.launcher.ARouter
import java.util.concurrent.Callable

class RelationBoardProvider(
    private val serviceToken: String,
    type: Int
) : BaseNodeProvider() {
    /** 视图模式，为 observer 时不显示快捷操作按钮 */
    private var viewMode: String = "observer"

    fun getServiceToken(): String = serviceToken
    fun setViewMode(mode: String) { viewMode = mode }

    /**
     * Each provider registered on one adapter needs its own view type; RelationCardProvider uses
     * 2.
     */
    override val itemViewType: Int
        get() = 3

    override val layoutId: Int
        get() = R.layout.item_relation_kanban_view

    companion object {
        /**
         * Stays the result when the response body is null; it is never 0, so convert takes the
         * error branch.
         */
        const val UNKWON_ERROR = -9999
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        (helper.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Position 1 gets no top margin and every other row gets 16dp, converted to pixels
            // with the context's density.
            topMargin = if (helper.adapterPosition == 1) 0 else DensityUtils.dp2px(context, 16f)
        }
        // Only the row at position 1 shows the relation icon. Its drawable depends on whether
        // PayService reports CARD_RELATION as available.
        if (helper.adapterPosition == 1) {
            val payService = ServiceRouter.getService(serviceToken, PayService::class.java)
            val iconRes = if (payService.isFeatureAvailable(PayFeatures.CARD_RELATION)) {
                R.drawable.icon_card_associate_list
            } else {
                R.drawable.icon_card_associate_list_disable
            }
            helper.getView<ImageView>(R.id.iv_relation_icon).setImageResource(iconRes)
        }

        helper.setVisible(R.id.iv_relation_icon, helper.adapterPosition == 1)
        val data = item as ItemRelationBoardNode
        // Records which node this recycled view now shows; loadBoard's callback compares against
        // it before rebinding.
        helper.itemView.tag = data.id
        // 根据视图模式显示/隐藏快捷操作按钮：观察者模式不显示
        helper.setVisible(R.id.iv_relation_quick_opr, viewMode != "observer")
        // Code 0 means the fetch succeeded. If the board is still null, the server returned no
        // data, and the row reads "此看板已被删除" (this board has been deleted).
        if (data.code == 0) {
            val board = data.boardDTO
            if (board != null) {
                helper.setGone(R.id.fl_loading_status, true)
                helper.setVisible(R.id.ll_board_info_root, true)
                // The board's theme color, passed through ColorUtil.opaqueColor, tints the color
                // icon.
                helper.getView<ImageView>(R.id.iv_board_color)
                    .setColorFilter(ColorUtil.opaqueColor(board.themeColor))
                helper.setText(R.id.tv_board_name, board.name)
                helper.setVisible(R.id.iv_star, board.isStar)
                helper.setText(
                    R.id.tv_view_time,
                    context.resources.getString(
                        R.string.board_create_time,
                        DateUtil.formatDate(board.gmtCreate)
                    )
                )
                // Tapping the info block opens the board detail route with the board id and theme
                // color, entering from the bottom.
                helper.getView<LinearLayout>(R.id.ll_board_info_root)
                    .setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            ARouter.getInstance()
                                .build("/board/detail/board/index")
                                .withString(ThemeColors.ExtraKeys.boardId, board.id)
                                .withInt(ThemeColors.ExtraKeys.boardThemeColor, board.themeColor)
                                .withTransition(
                                    R.anim.activity_bottom_enter,
                                    R.anim.activity_no_anim
                                )
                                .navigation(context)
                        }
                    })
            } else {
                // Deleted state: the status frame is shown with the spinner hidden and a fixed
                // message in the lighter color.
                helper.setVisible(R.id.fl_loading_status, true)
                helper.setGone(R.id.ll_board_info_root, true)
                helper.setGone(R.id.cpb_loading, true)
                helper.setVisible(R.id.tv_load_error, true)
                helper.setTextColorRes(
                    R.id.tv_load_error,
                    R.color.text_color_030E2C_25
                )
                helper.setText(R.id.tv_load_error, "此看板已被删除")
            }
        } else {
            // Any non-zero code lands here, including UNKWON_ERROR and codes mapped from
            // exceptions in loadBoard.
            helper.setVisible(R.id.fl_loading_status, true)
            helper.setGone(R.id.ll_board_info_root, true)
            helper.setGone(R.id.cpb_loading, true)
            helper.setVisible(R.id.tv_load_error, true)
            // If getRelationErrorMessage yields a message for this code and node type, it replaces
            // the generic retry text.
            val msg = getRelationErrorMessage(data.code, data.type)
            var hasSetText = false
            if (msg != null) {
                helper.setTextColorRes(
                    R.id.tv_load_error,
                    R.color.text_color_030E2C_25
                )
                if (helper.setText(R.id.tv_load_error, msg) != null) {
                    hasSetText = true
                }
            }
            // With no specific message, the row shows "加载失败，点击重试" in the darker color, and only
            // the second part can be tapped.
            if (!hasSetText) {
                helper.setTextColorRes(
                    R.id.tv_load_error,
                    R.color.text_color_030E2C_45
                )
                val string = SpannableStringBuilder("加载失败，")
                string.run {
                    // sindex is 5, the length of "加载失败，", so after the append the span covers
                    // characters 5 to 9, the four characters of "点击重试".
                    val sindex = length
                    append("点击重试")
                    setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            loadBoard(helper, data)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = true
                        }
                    }, sindex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    helper.getView<TextView>(R.id.tv_load_error).text = string
                }
                // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan,
                // so retry would do nothing.
                helper.getView<TextView>(R.id.tv_load_error).movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * Switches the row to its loading state before the request, so repeated taps see the spinner
     * instead of the link.
     */
    private fun loadBoard(helper: BaseViewHolder, data: ItemRelationBoardNode) {
        helper.setVisible(R.id.fl_loading_status, true)
        helper.setGone(R.id.ll_board_info_root, true)
        helper.setVisible(R.id.cpb_loading, true)
        helper.setGone(R.id.tv_load_error, true)
        // Sets the tag again so the callback can match this request to the view that started it.
        helper.itemView.tag = data.id
        runAsync(
            "load_relation_board",
            object : Callable<Pair<Int, BoardDTO?>>{
                override fun call(): Pair<Int, BoardDTO?> {
                    // The default pair keeps the row in the error state when the body comes back
                    // null.
                    var result = Pair(UNKWON_ERROR, null as BoardDTO?)
                    try {
                        val resp = ServiceRouter.getService(
                            serviceToken,
                            HttpService::class.java
                        ).create(
                            KanbanApi::class.java
                        ).getKanban(data.id).execute().body()
                        if (resp != null) {
                            // A non-zero server code is passed through with no board, so convert
                            // can look up a message for it.
                            if (resp.code == 0) {
                                result = Pair(
                                    resp.code,
                                    resp.data?.toBoardDTO()
                                )
                            } else {
                                result = Pair(resp.code, null)
                            }
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                        // Any exception, such as a network failure inside execute, becomes a code
                        // from ErrorCodeService instead of propagating.
                        val code = ServiceRouter.getService(ErrorCodeService::class.java).getErrorCode(throwable)
                        result = Pair(code, null)
                    }
                    return result
                }

            },
            object : ResultListener<Pair<Int, BoardDTO?>>(){
                override fun onResult(r: Pair<Int, BoardDTO?>) {
                    // If the view has since been rebound to another node, the tag differs. Then
                    // only the node is updated, and it shows the result on its next bind.
                    if (helper.itemView.tag != null && helper.itemView.tag == data.id) {
                        data.code = r.first
                        data.boardDTO = r.second
                        convert(helper, data)
                    } else {
                        data.code = r.first
                        data.boardDTO = r.second
                    }
                }
            }
        )
    }
}
