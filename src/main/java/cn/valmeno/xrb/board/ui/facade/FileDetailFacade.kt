/*
 * Backs a detail screen for a card's file attachment. loadFromIntent fills in the card and
 * attachment, and the getters derive display values from the attachment, such as its formatted
 * size and upload time. Services are looked up lazily by the service token, so none is resolved
 * until first use. Card actions go through the card message service, while downloads fetch a
 * signed URL in the background before creating a task. loadFromIntent must run before any getter
 * or action, and boardId must be assigned separately before rename or boardName is used.
 */
package cn.valmeno.xrb.board.ui.facade

import android.content.Intent
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.utils.FileUtils
import cn.valmeno.xrb.base.ui.BaseFacade
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import cn.valmeno.xrb.file.service.FileDownloadService
import cn.valmeno.xrb.file.service.model.db.DownloadedFileDO
import cn.valmeno.xrb.file.service.task.FileDownload
import cn.zenranix.socket.sdk.CardSendMessageService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FileDetailFacade(
    private val serviceToken: String
) : BaseFacade() {

    /**
     * Resolved on first access from the service token; fileDownloadService below is a second lazy
     * lookup of the same service type.
     */
    private val downloadService by lazy {
        ServiceRouter.getService(serviceToken, FileDownloadService::class.java)
    }

    private val mCardMessageService: CardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, CardSendMessageService::class.java)
    }

    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

    private val fileDownloadService: FileDownloadService by lazy {
        ServiceRouter.getService(
            serviceToken,
            FileDownloadService::class.java
        )
    }

    /**
     * Set by loadFromIntent; every attachment getter reads it, so using one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var attachmentDTO: AttachmentDTO

    /**
     * Not set by loadFromIntent; it must be assigned before boardName or rename is used.
     */
    lateinit var boardId: String

    lateinit var cardId: String

    lateinit var cardName: String

    val type: String get() = attachmentDTO.type

    /**
     * Null when the attachment has no URL; otherwise this is whatever task the download service
     * holds for that URL.
     */
    val downloadTask: FileDownload?
        get() {
            return attachmentDTO.url?.let { downloadService.getTask(it) }
        }

    val name: String get() = attachmentDTO.name
    val size: String get() = FileUtils.formatFileSize(attachmentDTO.length.toString())


    val uploadTime: String
        get() = DateUtil.format(attachmentDTO.uploadTime, "yyyy-MM-dd HH:mm")

    val url: String get() = attachmentDTO.url

    fun loadFromIntent(intent: Intent) {
        cardId = intent.getStringExtra("cardId")
        cardName = intent.getStringExtra("cardName")
        // The attachment is read from the "Parcelable" extra, and the !! makes a missing extra
        // fail here rather than in a later getter.
        attachmentDTO = intent.getParcelableExtra("Parcelable")!!
    }

    /**
     * Uses the boardId parameter, not the boardId field, which this call leaves unchanged.
     */
    fun sendCardAttachment(boardId: String) =
        mCardMessageService.sendCardReassign(
            boardId,
            cardId,
            cardName,
            attachmentDTO.attachmentId,
            attachmentDTO.name
        )

    fun removeFile(path: String) = downloadService.removeDownloadedFile(path)

    /**
     * Null when the attachment has no URL or the service has no record for that URL.
     */
    val downloadedFile: DownloadedFileDO?
        get() {
            var dfdo: DownloadedFileDO? = null
            if (attachmentDTO.url != null) {
                dfdo = downloadService.getDownloadedFile(attachmentDTO.url)
            }
            return dfdo
        }

    val boardName: String
        get() {
            return MemberRoleResolver.resolveMemberRole(
                dbOperationService.getBoardById(boardId),
                serviceToken
            )
        }

    /**
     * Nothing runs until subscription; each subscription sends the rename on the io scheduler,
     * then delivers a single true and completion on the main thread.
     */
    fun rename(content: String): Observable<Any> = Observable.create(object : ObservableOnSubscribe<Any> {
        override fun subscribe(emitter: ObservableEmitter<Any>) {
            val name = attachmentDTO.name
            // the new name keeps the old extension; a name without one gets none
            val dotIndex = name.lastIndexOf(".")
            val substring = if (dotIndex >= 0) attachmentDTO.name.substring(dotIndex) else ""
            // For example, "report.pdf" renamed to "final" gives "final.pdf"; only the last dot
            // counts, so "a.tar.gz" keeps ".gz".
            val newName = content + substring
            mCardMessageService.sendCardCopyFrom(
                boardId, cardId, attachmentDTO.attachmentId, newName, attachmentDTO.name
            )
            emitter.onNext(true)
            emitter.onComplete()
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Returns the listing at once. Its state moves to LOADING, then to LOADED with the created
     * task, or to an error if fetching the signed URL fails.
     */
    fun downloadToPath(path: String): DataListing<FileDownload> {
        val download = MutableDataListing<FileDownload>()
        launchUI {
            download.state.postValue(State.LOADING)
            runInBackground {
                runCatching {
                    fileDownloadService.fetchSignatureUrl(attachmentDTO.url, cardId)
                }.onSuccess {
                    with(downloadService.createDownload(it, attachmentDTO.url, path)) {
                        // State is posted before data.
                        download.state.postValue(State.LOADED)
                        download.data.postValue(this)
                    }
                }.onFailure {
                    download.state.postValue(State.error(it))
                }
            }
        }
        return download
    }
}
