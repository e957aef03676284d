package cn.valmeno.xrb.base.ui.helper

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import cn.valmeno.xrb.base.ui.R
import cn.valmeno.xrb.base.ui.widget.BannerConfirmPopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import im.valmeno.xrb.PayFeatures

/**
 * Lists the paid features for a banner popup and opens that popup at a chosen feature with a
 * confirm callback. buildFunctionInfos pairs each fixed description with an icon by position.
 * showPayBanner builds that list, creates a BannerConfirmPopupView, sets its starting page, data
 * and confirm listener, sets up XPopup, and then shows it.
 */
object PayBannerPopupHelper {

  /**
   * The order of this list matters, because entry n is paired with icons[n] in buildFunctionInfos;
   * adding a feature needs an icon at the same position.
   */
  private val functionDescriptions: List<Triple<PayFeatures, String, String>> =
    listOf(
      Triple(
        PayFeatures.KANBAN_CREATE_COUNT, "看板数量不限量", "免费版仅支持创建5个看板，升级为高级版将不限量"
      ),
      Triple(PayFeatures.KANBAN_THEME_COLOR, "解锁主题色", "可使用全部主题色"),
      Triple(
        PayFeatures.CARD_ATTACHMENT_COUNT, "卡片附件数量扩充", "单张卡片最大附件上传数量:9 -> 100"
      ),
      Triple(
        PayFeatures.CARD_ATTACHMENT_SIZE, "卡片附件容量扩充", "单张卡片最大附件容量:10M -> 1G"
      ),
      Triple(
        PayFeatures.KANBAN_EXPORT, "导出看板", "支持导出看板为Excel"
      ),
      Triple(
        PayFeatures.KANBAN_OBSERVER_MEMBER, "观察员角色", "观察员不可编辑看板，但可查看和评论"
      ),
      Triple(
        PayFeatures.KANBAN_PROTECTION_MODE, "看板保护模式", "开启后，普通成员不能删除列表和他人创建的卡片"
      ),
      Triple(
        PayFeatures.CARD_REPEAT_METHOD, "重复卡片", "完成卡片后，自动创建下个周期的相同卡片"
      ),
      Triple(
        PayFeatures.CARD_RELATION, "卡片关联", "卡片可与其他看板、卡片进行关联，点击即可跳转"
      ),
      Triple(
        PayFeatures.CARD_TODO_AT, "清单添加成员和到期日", "可在卡片清单中添加协作成员，和到期时间"
      )
    )

  @JvmStatic
  fun buildFunctionInfos(): List<PayFunctionInfo> {

    val icons = listOf(
      R.drawable.pay_function_icon_kanban_count,
      R.drawable.pay_function_icon_kanban_color,
      R.drawable.pay_function_icon_file_count,
      R.drawable.pay_function_icon_file_size,
      R.drawable.pay_function_icon_kanban_export,

      R.drawable.pay_function_icon_member_observer,
      R.drawable.pay_function_icon_kanban_protect,
      R.drawable.pay_function_icon_card_repeat,
      R.drawable.pay_function_icon_card_relation,
      R.drawable.pay_function_icon_todo_at,
    )
    // Each description takes the icon at its own index, and the call throws if the icons list is
    // shorter than the descriptions.
    return functionDescriptions.mapIndexed { index, triple ->
      PayFunctionInfo(
        payFeatures = triple.first,
        title = triple.second,
        describe = triple.third,
        iconRes = icons[index]
      )
    }
  }

  @JvmStatic
  @JvmOverloads
  fun showPayBanner(
    context: Context,
    serviceToken: String,
    currentFunction: PayFeatures? = null,
    openPayPage: (() -> Unit)? = null
  ) {
    // A context that is not a LifecycleOwner returns quietly, and no popup is shown.
    if (context !is LifecycleOwner) return
    val bannerDataList = buildFunctionInfos()
    val popup = BannerConfirmPopupView(context, context, serviceToken)
    // Features are matched by key. If the feature is not in the list, indexOfFirst returns -1 and
    // that value is set as currentItem; with no feature given, the first page is used.
    val position = if (currentFunction != null) {
      bannerDataList.indexOfFirst { it.payFeatures.key == currentFunction.key }
    } else {
      0
    }
    popup.currentItem = position
    // currentItem is set before the data list is supplied.
    popup.setBannerDataList(bannerDataList)
    popup.setConfirmListener(OnConfirmListener {
      openPayPage?.invoke()
    })
    // asCustom applies the builder's settings to the popup, so touching outside will not close it;
    // this must happen before show.
    XPopup.Builder(context).apply {
      dismissOnTouchOutside(false)
      asCustom(popup)
    }
    popup.show()
  }
}
