/*
 * Binds one related-card row: ItemRelationCardNode carries a code and an optional ComplexCardDTO,
 * and convert picks among card details, a "card deleted" message, or an error message with a
 * tap-to-retry link. It extends SearchRelationCardNodeProvider, overriding the checkbox setup and
 * convert, and reuses the card-binding helpers for the detail state. The quick-operation button
 * depends on viewMode and on the user's role in the card's board. The retry link calls loadCard,
 * which fetches the card, enriches it with board and aisle info, and stores the code and DTO back
 * on the node. It rebinds only when the view's tag still holds that node's id.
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
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.ext.toComplexCardDTO
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import cn.valmeno.xrb.user.sdk.PayService
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import im.valmeno.xrb.PayFeatures
import com.alibaba.android.arouter.launcher.ARouter
import java.util.concurrent.Callable

/**
 * @param serviceToken 服务 token
 */
class RelationCardProvider(
    serviceToken: String,
    type: Int
) : SearchRelationCardNodeProvider(serviceToken, type) {
    /**
     * Differs from RelationBoardProvider's 3 so the adapter can route each node type to its
     * provider.
     */
    override val itemViewType: Int
        get() = 2

    override val layoutId: Int
        get() = R.layout.item_relation_card_view

    /** 视图模式，为 observer 时按卡片所在看板的角色决定快捷操作按钮显示 */
    private var viewMode: String = "observer"

    companion object {
        /**
         * Returned when the card response body is null; being non-zero, it sends convert to the
         * error branch.
         */
        const val UNKWON_ERROR = -9999
    }

    /**
     * Takes effect on the next convert; rows already bound keep their current button visibility.
     */
    fun setViewMode(mode: String) {
        viewMode = mode
    }

    /**
     * Hides the button row and applies the same position-1 margin rule as convert.
     */
    override fun setupCheckBox(baseViewHolder: BaseViewHolder) {
        baseViewHolder.setGone(R.id.ll_btn_root, true)
        (baseViewHolder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            topMargin = if (baseViewHolder.adapterPosition == 1) 0 else DensityUtils.dp2px(context, 16f)
        }
    }

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Position 1 gets no top margin and every other row gets 16dp in pixels.
            topMargin = if (holder.adapterPosition == 1) 0 else DensityUtils.dp2px(context, 16f)
        }
        // Only position 1 shows the relation icon, and its drawable depends on whether PayService
        // reports CARD_RELATION as available.
        if (holder.adapterPosition == 1) {
            val payService = ServiceRouter.getService(serviceToken, PayService::class.java)
            val iconRes = if (payService.isFeatureAvailable(PayFeatures.CARD_RELATION)) {
                R.drawable.icon_card_associate_list
            } else {
                R.drawable.icon_card_associate_list_disable
            }
            holder.getView<ImageView>(R.id.iv_relation_icon).setImageResource(iconRes)
        }

        holder.setVisible(R.id.iv_relation_icon, holder.adapterPosition == 1)
        val data = item as ItemRelationCardNode
        // Records the node this recycled view shows; loadCard's callback checks it before
        // rebinding.
        holder.itemView.tag = data.id
        // 获取关联卡片所在看板的成员角色
        val boardRole = data.cardDTO?.let { card ->
            MemberRoleResolver.resolveMemberRole(
                mDbOperationService.getBoardById(card.boardId!!), serviceToken
            )
        } ?: "observer"
        // 根据视图模式或卡片所在看板的角色显示快捷操作按钮：都是观察者时不显示
        holder.setVisible(R.id.iv_relation_quick_opr, viewMode != "observer" || boardRole != "observer")
        // Code 0 with a card shows details. Code 0 with no card means the server returned no data,
        // so the row reads "此卡片已被删除" (this card has been deleted).
        if (data.code == 0) {
            val card = data.cardDTO
            if (card != null) {
                holder.setGone(R.id.cpb_loading, true)
                holder.setGone(R.id.tv_load_error, true)
                holder.setVisible(R.id.ll_card_info_root, true)
                // These helpers fill the info block from the loaded card before the click handler
                // is attached.
                hideCardCover(holder, card)
                bindLabels(holder, card)
                bindCardName(holder, card)
                bindBaseInfo(holder, card)
                bindMemberAvatars(holder, card)
                bindBoardInfo(holder, card)
                // Opens card detail with the card's board id and theme color plus the node id as
                // cardId.
                holder.getView<LinearLayout>(R.id.ll_card_info_root)
                    .setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            ARouter.getInstance()
                                .build("/card/detail/index")
                                .withString(ThemeColors.ExtraKeys.boardId, card.boardId)
                                .withInt(ThemeColors.ExtraKeys.boardThemeColor, card.themeColor)
                                .withString("cardId", data.id)
                                .withTransition(
                                    R.anim.activity_bottom_enter,
                                    R.anim.activity_no_anim
                                )
                                .navigation(context)
                        }
                    })
            } else {
                holder.setGone(R.id.cpb_loading, true)
                holder.setVisible(R.id.tv_load_error, true)
                holder.setTextColorRes(
                    R.id.tv_load_error,
                    R.color.text_color_030E2C_25
                )
                holder.setText(R.id.tv_load_error, "此卡片已被删除")
                holder.setGone(R.id.ll_card_info_root, true)
            }
        } else {
            // Non-zero codes, including UNKWON_ERROR and codes mapped from exceptions, show an
            // error instead of card info.
            holder.setGone(R.id.cpb_loading, true)
            holder.setVisible(R.id.tv_load_error, true)
            var hasSetText = false
            // If getRelationErrorMessage yields a message for this code and type, it takes
            // precedence over the generic retry link.
            getRelationErrorMessage(data.code, data.type)?.let {
                holder.setTextColorRes(
                    R.id.tv_load_error,
                    R.color.text_color_030E2C_25
                )
                if (holder.setText(R.id.tv_load_error, it) != null) {
                    hasSetText = true
                }
            }
            if (!hasSetText) {
                holder.setTextColorRes(
                    R.id.tv_load_error,
                    R.color.text_color_030E2C_45
                )
                val string = SpannableStringBuilder("加载失败，")
                string.run {
                    // sindex is 5, the length of "加载失败，", so the clickable, underlined span covers
                    // characters 5 to 9, the four characters of "点击重试".
                    val sindex = length
                    append("点击重试")
                    setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            loadCard(holder, data)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = true
                        }
                    }, sindex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    holder.getView<TextView>(R.id.tv_load_error).text = string
                }
                // Needed for the TextView to dispatch taps to the ClickableSpan.
                holder.getView<TextView>(R.id.tv_load_error).movementMethod = LinkMovementMethod.getInstance()
            }
            // Hidden after the error text is set, so only the status views remain.
            holder.setGone(R.id.ll_card_info_root, true)
        }
    }

    /**
     * Puts the row in its loading state and requests the card again. The outcome is written to the
     * node and shown if the view still holds it.
     */
    private fun loadCard(holder: BaseViewHolder, data: ItemRelationCardNode) {
        holder.setGone(R.id.ll_card_info_root, true)
        holder.setVisible(R.id.cpb_loading, true)
        holder.setGone(R.id.tv_load_error, true)
        // Resets the tag so the callback below can tell whether this view still shows the node.
        holder.itemView.tag = data.id
        runAsync<Pair<Int, ComplexCardDTO?>>(
            "load_relation_card",
            object : Callable<Pair<Int, ComplexCardDTO?>> {
                override fun call(): Pair<Int, ComplexCardDTO?> {
                    // Stays the result when the body is null, which leaves the row in the error
                    // state.
                    var result = Pair(UNKWON_ERROR, null as ComplexCardDTO?)
                    try {
                        val resp = ServiceRouter.getService(
                            serviceToken,
                            HttpService::class.java
                        ).create(
                            KanbanApi::class.java
                        ).getCard(data.id).execute().body()
                        if (resp != null) {
                            if (resp.code == 0) {
                                val card = resp.data
                                var cardDTO: ComplexCardDTO? = null
                                // A code-0 response with no data yields (0, null), which convert
                                // shows as deleted.
                                if (card != null) {
                                    // Board name, aisle name and theme color come from
                                    // CardDetailFacadeV2 using the card's kanbanId and aisleId.
                                    // They are copied onto the converted DTO for bindBoardInfo and
                                    // navigation.
                                    val (bname, aname, themeColor) = CardDetailFacadeV2(serviceToken)
                                        .getBoardInfo(card.kanbanId, card.aisleId)
                                    cardDTO = card.toComplexCardDTO(serviceToken)
                                        .apply {
                                        boardName = bname
                                        aisleName = aname
                                        this.themeColor = themeColor
                                    }
                                }
                                result = Pair(resp.code, cardDTO)
                            } else {
                                // A non-zero server code is kept with no card so convert can map
                                // it to a message.
                                result = Pair(resp.code, null)
                            }
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                        // Any exception, including a network failure in execute or the board
                        // lookup, becomes a code from ErrorCodeService.
                        val code = ServiceRouter.getService(ErrorCodeService::class.java).getErrorCode(throwable)
                        result = Pair(code, null)
                    }
                    return result
                }

            }, object : ResultListener<Pair<Int, ComplexCardDTO?>>() {
                override fun onResult(r: Pair<Int, ComplexCardDTO?>) {
                    // A different tag means the view was rebound to another node, so only the
                    // node's fields are updated. The result shows when that node is bound again.
                    if (holder.itemView.tag != null && holder.itemView.tag == data.id) {
                        data.code = r.first
                        data.cardDTO = r.second
                        convert(holder, data)
                    } else {
                        data.code = r.first
                        data.cardDTO = r.second
                    }
                }

            })
    }
}
