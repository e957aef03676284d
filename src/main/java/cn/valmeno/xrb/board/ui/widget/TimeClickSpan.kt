/*
 * Marks a deadline in text: paints it in a given colour without underline and, on tap, opens the
 * time picker prefilled with this deadline, reminder minutes and check id. The tap goes through
 * only when the CARD_TODO_AT feature is available and the member's role on the board, resolved
 * with the stored service token, is not "observer".
 */
package cn.valmeno.xrb.board.ui.widget

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.helper.preview.ActivityResolver
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.ui.activity.ChooseTimeActivity
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import cn.valmeno.xrb.user.sdk.PayService
import im.valmeno.xrb.PayFeatures

class TimeClickSpan(
    private val color: Int,
    private val themeColor: Int,
    private val gmtDeadline: Long,
    val remindMinutes: Long,
    private val checkId: String,
    private val kanbanId: String,
    private val serviceToken: String
) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // 跳到时间选择界面，需要 theme color
        QtLog.logError("点击了TimeClickSpan time=$gmtDeadline")
        val boardDto =
            ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
                .getBoardById(kanbanId)
        val payService = ServiceRouter.getService(serviceToken, PayService::class.java)
        val isUse = payService.isFeatureAvailable(PayFeatures.CARD_TODO_AT)
        // If either check fails the tap only logs.
        val isHasKanbanPermission=MemberRoleResolver.resolveMemberRole(boardDto, serviceToken) !=
                "observer"&&isUse
        if (isHasKanbanPermission){
            // Without an activity behind the clicked view nothing is started.
            val activity = ActivityResolver.getActivity(widget) ?: return
            // The picker gets themeColor, not the text colour; any result returns to that activity
            // with request code 0, which this span does not handle.
            val intent = Intent(activity, ChooseTimeActivity::class.java).apply {
                putExtra("themeColor", themeColor)
                putExtra("showKanbanAndCard", false)
                putExtra("gmtDeadline", gmtDeadline)
                putExtra("remindMinutes", remindMinutes)
                putExtra("checkId", checkId)
            }
            ActivityResolver.getActivity(widget)?.startActivityForResult(intent, 0)
        }
    }

    fun getGmtDeadline():Long{
        return gmtDeadline
    }

}
