/*
 * Lists board themes and sends a chosen theme colour to a board, with colour changes allowed only
 * for certain payment states. fetchBoardThemes stores the user's pay info in payInfo before it
 * emits themes, and isThemeColorEnabled reads that field, so it returns false until a fetch has
 * stored it. Each service is resolved lazily from ServiceRouter with serviceToken.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.model.BoardThemeDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.user.sdk.PayLocalStatus
import cn.valmeno.xrb.user.sdk.PayService
import cn.zenranix.socket.sdk.BoardSendMessageService
import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.http.user.UserPaySyncR
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 看板主题选择外观
 */
class SelectBoardThemeFacade(val serviceToken: String) {
    /**
     * Must be assigned before updateBoardThemeColor runs; otherwise the access throws inside the
     * Observable and reaches subscribers as an error.
     */
    lateinit var boardId: String
    var themeIndex = 0
    /**
     * Null until fetchBoardThemes obtains pay info; while it is null, isThemeColorEnabled returns
     * false.
     */
    var payInfo: UserPaySyncR? = null
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }
    private val boardMessageService: BoardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }
    private val payService: PayService by lazy {
        ServiceRouter.getService(serviceToken, PayService::class.java)
    }

    /**
     * 是否允许主题色更换
     */
    fun isThemeColorEnabled() = payInfo?.let {
        val payStatus = payService.getPayLocalStatus(it)
        when (payStatus) {
            // These two statuses turn theme colours off without looking at the plan.
            PayLocalStatus.NO_ACTIVE_LICENSE,
            PayLocalStatus.VALID_EXPIRE -> false

            // Only this status defers to the plan's promise; with no plan or no promise the answer
            // is false.
            PayLocalStatus.VALID_NO_EXPIRE -> {
                it.plan?.promise?.let { promise ->
                    payService.functionPromise(promise, PayFeatures.KANBAN_THEME_COLOR)
                } ?: false
            }
        }
    } ?: false

    /**
     * 获取看板主题
     */
    fun fetchBoardThemes(): Observable<List<BoardThemeDTO>> {
        return Observable.create<List<BoardThemeDTO>> {
            // A failed pay lookup is only logged and leaves payInfo unchanged, so the theme list
            // is still emitted.
            val result = runCatching {
                payService.obtainUserPayInfo()
            }
            if (result.isSuccess) {
                payInfo = result.getOrThrow()
            }
            result.exceptionOrNull()?.apply {
                QtLog.logError("getUserPayInfo failed,error msg:${message} ")
            }
            it.onNext(dbOperationService.listBoardThemes())
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateBoardThemeColor(boardThemeDTO: BoardThemeDTO): Observable<Boolean> {
        return Observable.create<Boolean> {
            // The Observable emits true as soon as this call returns without throwing; it does not
            // check any result from the send.
            boardMessageService.sendBoardOrder(boardId, boardThemeDTO.color)
            it.onNext(true)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
