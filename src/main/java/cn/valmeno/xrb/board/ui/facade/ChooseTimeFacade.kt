/*
 * Holds the state of a time-picker screen: the saved deadline and reminder offset, the edited
 * reminder offset and time of day, and a check of whether the to-do-at pay feature is available.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.DateUtils
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.user.sdk.PayService
import im.valmeno.xrb.PayFeatures
import kotlin.properties.Delegates

class ChooseTimeFacade(val serviceToken: String) : BaseViewModel() {
    var deadline = 0L
    var savedRemindMinutes = 0L
    var repeatMethod = ""
    var color = 0xFFD64E
    private val remindMinutesStore = Delegates.notNull<Long>()
    var remindMinutes by remindMinutesStore
    lateinit var expireTime: String

    fun isDeadlineChanged(deadline: Long): Boolean {
        // Returns true when either the picked deadline or the edited reminder offset differs from
        // the saved values; remindMinutes must be assigned first or this read throws.
        return deadline != this.deadline || this.savedRemindMinutes != remindMinutes
    }

    fun setExpireTimeFromMillis(mills: Long) {
        expireTime = if (mills > 0) DateUtils.formatDate(mills, "HH:mm") else "18:00"
    }

    class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ChooseTimeFacade(serviceToken) as T
    }

    fun isTodoAtAvailable(): Boolean {
        // Resolves PayService on each call and queries it on the calling thread.
        return ServiceRouter
            .getService(serviceToken, PayService::class.java)
            .isFeatureAvailable(PayFeatures.CARD_TODO_AT)
    }
}
