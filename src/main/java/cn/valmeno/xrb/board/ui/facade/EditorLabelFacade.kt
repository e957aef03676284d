/*
 * Wraps label editing for one board behind RxJava Observables. Each operation runs its database
 * reads and socket sends on the io scheduler and delivers its result on the Android main thread.
 * createLabel and attachLabel first check the board's existing labels for the same color and text,
 * so a duplicate sends nothing. attachLabel adds a follow-up step: when an id comes back, it sends
 * the label to the card held in parameters. Every operation reads ids from the shared parameters.
 */
package cn.valmeno.xrb.board.ui.facade

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.createRoundedDrawable
import cn.valmeno.xrb.board.sdk.model.other.LabelEditorParameters
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.zenranix.socket.sdk.BoardSendMessageService
import cn.zenranix.socket.sdk.CardSendMessageService
import cn.zenranix.socket.sdk.OperateUploadService
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class EditorLabelFacade(val serviceToken : String, parameters: LabelEditorParameters) {

    /**
     * Every operation reads board, label and card ids from here. The private setter stops callers
     * outside the class from replacing it.
     */
    var parameters: LabelEditorParameters = parameters
        private set

    /**
     * Lazy, so the ServiceRouter lookup happens on first use. For the Observable methods that is
     * inside the io-scheduled body.
     */
    private val boardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

    private val operateUploadService by lazy {
        ServiceRouter.getService(serviceToken, OperateUploadService::class.java)
    }

    private val boardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }

    private val cardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, CardSendMessageService::class.java)
    }

    /**
     * Cold: nothing is read until subscription. It then emits the single list from
     * listBoardVersions and completes.
     */
    fun getLabelColors(): Observable<List<Int>> {
        return Observable.create(ObservableOnSubscribe<List<Int>> {
            it.onNext(boardDbOperationService.listBoardVersions())
            it.onComplete()
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //主线程
    }

    fun createLabelBackground(mContext: Context, color: Int): GradientDrawable {
        val raidus = DensityUtils.dp2px(mContext, 7f).toFloat()
        val opaqueColor = ColorUtil.opaqueColor(color)
        return createRoundedDrawable(opaqueColor, raidus)
    }

    fun createLabel(labelContent: String, color: Int): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> {
            // A label counts as existing only when both color and name match exactly. A null list
            // from listLabelsOfBoard gives false through the == true comparison, so the label is
            // sent.
            val isExist = boardDbOperationService.listLabelsOfBoard(parameters.boardId)?.any { boardLabelDto -> boardLabelDto.color==color && labelContent==boardLabelDto.name } == true
            if(!isExist){
                boardSendMessageService.sendBoardIndexed(parameters.boardId, parameters.labelId, color,labelContent)
                it.onNext(true)
            }else{
                // For a duplicate it emits false and sends nothing.
                it.onNext(false)
            }

            it.onComplete()
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //主线程
    }

    fun attachLabel(labelContent: String, color: Int): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> {
            // Unlike createLabel, names are compared through isSameText, so a null name and an
            // empty name count as equal.
            val isExist = boardDbOperationService.listLabelsOfBoard(parameters.boardId)?.any { boardLabelDto -> boardLabelDto.color==color && isSameText(labelContent, boardLabelDto.name) } == true
            var uploadStatus: String? = null
            if(!isExist) {
                // The upload status is fetched only for a new label. Its value becomes the id
                // passed downstream to the card step.
                uploadStatus = operateUploadService.getUploadStatus()
            }
            if(!isExist && uploadStatus != null) {
                boardSendMessageService.sendBoardCount(parameters.boardId, uploadStatus,color,labelContent)
            }
            // Emits "" for a duplicate or a null status, which makes the doAfterNext step skip the
            // card send.
            it.onNext(uploadStatus ?: "")
            it.onComplete()
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(100L, TimeUnit.MILLISECONDS)
                .doAfterNext(r@{labelId ->
                    // 新建了标签时，再把它挂到当前卡片上
                    if(labelId.isNotEmpty()) {
                        // With no cardId the card step is skipped. A card missing from the
                        // database returns from the lambda without sending.
                        parameters.cardId?.let {cardId ->
                            val cardDbo = boardDbOperationService.getCard(cardId) ?: return@r
                            cardSendMessageService.sendCardText(parameters.boardId, cardId, cardDbo.name!!, labelId, labelContent)
                        }
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the labelId and labelName currently held in parameters. It emits true once the send
     * returns; if the send throws, the Observable errors instead.
     */
    fun updateLabel(): Observable<Boolean>{
        return Observable.create(ObservableOnSubscribe<Boolean>{
            boardSendMessageService.sendBoardHeader(parameters.boardId,parameters.labelId,parameters.labelName)

            it.onNext(true)

            it.onComplete()
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //主线程
    }

    /**
     * Two empty-or-null values are equal, and an empty value never equals a non-empty one;
     * otherwise the contents are compared. For example, isSameText(null, "") is true and
     * isSameText("", "a") is false.
     */
    private fun isSameText(old: String?, new: String?): Boolean {
        return if (TextUtils.isEmpty(old) && TextUtils.isEmpty(new)) {
            // 都为 null 或者都为空字符串的情况
            true
        } else if (TextUtils.isEmpty(old) && !TextUtils.isEmpty(new)) {
            false
        } else if (!TextUtils.isEmpty(old) && TextUtils.isEmpty(new)) {
            false
        } else {
            // 都不为空或 null 的情况
            TextUtils.equals(old, new)
        }
    }
}
