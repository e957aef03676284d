/*
 * Backs a card-reminder screen. loadCardInfo reads the card from the local database on a
 * background thread and caches it in currentCardInfo. It also seeds expireTime, remindMinutes and
 * repeatMethod from that card. The screen edits those fields, and saveReminder or clearReminders
 * then compares them with the cached card, sending one message per changed setting through the
 * card message service. Services are resolved lazily from ServiceRouter with serviceToken on first
 * use. loadCardInfo must succeed before saving or clearing, because currentCardInfo is lateinit
 * and the notNull delegates throw when read unset.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.utils.DateUtils
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.user.sdk.PayService
import cn.zenranix.socket.sdk.CardSendMessageService
import im.valmeno.xrb.PayFeatures
import kotlin.properties.Delegates

class CardRemindFacade(
    val serviceToken: String,
) : BaseViewModel() {

    /**
     * Must be assigned by the caller before loadCardInfo, which uses it to look up the card.
     */
    lateinit var cardId: String
    lateinit var currentCardInfo: ComplexCardDTO
    lateinit var expireTime: String

    /**
     * Delegates.notNull makes reads throw IllegalStateException until loadCardInfo or the screen
     * assigns a value.
     */
    private val remindMinutesStore = Delegates.notNull<Long>()
    private val repeatMethodStore = Delegates.notNull<String>()

    var remindMinutes by remindMinutesStore
    var repeatMethod by repeatMethodStore

    private val dbOperationServiceLazy = lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

    private val cardMessageServiceLazy = lazy {
        ServiceRouter.getService(serviceToken, CardSendMessageService::class.java)
    }

    private val payServiceLazy = lazy {
        ServiceRouter.getService(serviceToken, PayService::class.java)
    }

    fun loadCardInfo(): MutableDataListing<ComplexCardDTO> {
        return MutableDataListing<ComplexCardDTO>().also { listing ->
            launch {
                runInBackground {
                    // A missing card is turned into an exception, so a null result and a service
                    // failure both end in the same error state on the listing.
                    runCatching {
                        dbOperationServiceOf.getComplexCard(cardId)
                            ?: throw APIServerException(-1, "本地卡片信息为空")
                    }.onSuccess { cardInfo ->
                        currentCardInfo = cardInfo
                        setExpireTimeFromMillis(cardInfo.gmtDeadline)
                        // When there is no deadline (a value not above 0), the reminder offset is
                        // forced to 0 whatever the stored value is.
                        remindMinutes = if (cardInfo.gmtDeadline > 0) cardInfo.remindMinutes else 0
                        repeatMethod = cardInfo.repeatMethod
                        listing.data.postValue(cardInfo)
                    }.onFailure {
                        listing.state.postValue(State.error(it))
                    }
                }
            }
        }
    }

    /**
     * Emits whether the repeat-method pay feature is available; the query runs off the main thread
     * and the result is posted once.
     */
    fun checkFeatureAvailable(): MutableLiveData<Boolean> {
        return MutableLiveData<Boolean>().also {
            launch {
                runInBackground {
                    it.postValue(payServiceOf.isFeatureAvailable(PayFeatures.CARD_REPEAT_METHOD))
                }
            }
        }
    }

    /**
     * Sends -1 as the deadline, 0 minutes and "never" as the repeat method, each only if the
     * cached card differs, so settings that are already cleared produce no message.
     */
    fun clearReminders() {
        if (currentCardInfo.gmtDeadline > 0) {
            updateDeadline(-1)
        }
        if (currentCardInfo.remindMinutes > 0) {
            updateRemindMinutes(0)
        }
        if (currentCardInfo.repeatMethod != "never") {
            updateRepeatMethod("never")
        }
    }

    fun saveReminder(date: String) {
        // Joins the chosen day with expireTime, for example the date followed by "09:30", and
        // parses it as "yyyy-MM-dd HH:mm" into epoch millis that can be compared with gmtDeadline.
        val tempTime = DateUtils.parseWithPattern("$date $expireTime", "yyyy-MM-dd HH:mm")
        if (currentCardInfo.gmtDeadline != tempTime.time) {
            updateDeadline(tempTime.time)
        }
        if (currentCardInfo.remindMinutes != remindMinutes) {
            updateRemindMinutes(remindMinutes)
        }
        if (currentCardInfo.repeatMethod != repeatMethod) {
            updateRepeatMethod(repeatMethod)
        }
    }

    fun setExpireTimeFromMillis(mills: Long) {
        // Non-positive millis mean there is no deadline, so the picker defaults to 18:00.
        expireTime = if (mills > 0) DateUtils.formatDate(mills, "HH:mm") else "18:00"
    }

    private val dbOperationServiceOf
        get() = dbOperationServiceLazy.value

    private val cardMessageServiceOf
        get() = cardMessageServiceLazy.value

    private val payServiceOf
        get() = payServiceLazy.value

    /**
     * 修改截止时间
     * @param dueTime 新的截止时间
     */
    private fun updateDeadline(dueTime: Long) {
        // If the board id, card id or name is missing, no message is sent; the old deadline is
        // passed along with the new one.
        val boardId = currentCardInfo.boardId ?: return
        val cardId = currentCardInfo.id ?: return
        val name = currentCardInfo.name ?: return
        cardMessageServiceOf.sendCardRange(boardId, cardId, dueTime, currentCardInfo.gmtDeadline, name)
    }

    /**
     * 修改提醒时间
     * @param newRemindMinutes 新的提醒时间
     */
    private fun updateRemindMinutes(newRemindMinutes: Long) {
        val boardId = currentCardInfo.boardId ?: return
        val cardId = currentCardInfo.id ?: return
        cardMessageServiceOf.sendCardTime(boardId, cardId, newRemindMinutes)
    }

    private fun updateRepeatMethod(newRepeatMethod: String) {
        val boardId = currentCardInfo.boardId ?: return
        val cardId = currentCardInfo.id ?: return
        cardMessageServiceOf.sendCardInfo(boardId, cardId, newRepeatMethod)
    }

    class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CardRemindFacade(serviceToken) as T
    }
}
