/*
 * Uploads one local file to object storage and reports progress and outcome as events on the
 * service token's EventBus. Callers configure it through chained setters, with setFilePath
 * deriving the name, size and MIME type, then call executeAsync so run executes on a named thread.
 * run posts the start event, then upload fetches a signature synchronously through FileApi and
 * hands it to an OssUploadTask whose callbacks post progress, the resulting URL, or the error.
 * Exceptions thrown inside upload are caught in run and reported through the same onError path.
 */
package cn.valmeno.xrb.file.service.task

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.file.service.api.FileApi
import cn.valmeno.xrb.file.service.model.ErrorInfo
import cn.valmeno.xrb.file.service.model.KeyValuePair
import cn.valmeno.xrb.file.service.model.MessageHolder
import cn.valmeno.xrb.file.service.model.TargetPath
import cn.valmeno.xrb.file.service.model.UploadProgressEvent
import cn.valmeno.xrb.file.service.transfer.TransferCallback
import cn.valmeno.xrb.file.service.transfer.impl.OssUploadTask
import cn.valmeno.xrb.file.service.util.FileHelper
import im.valmeno.dbmanager.log.DbLogger
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.file.FileUploadSignatureR
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import java.io.File
import java.io.IOException

open class FileUploadK(private val serviceToken: String) : Runnable {
    private lateinit var fileUrl: String
    private lateinit var fileUploader: OssUploadTask
    private lateinit var authPutSOCall: Call<BaseRes<FileUploadSignatureR>>
    private lateinit var filePath: String
    private lateinit var recentProgress: UploadProgressEvent
    /**
     * Must be set through setCardId before run; if unset, reading it throws while building the
     * signature request, and run reports that through onError.
     */
    private lateinit var cardId: String
    /**
     * Nullable, so leaving it unset sends null in the signature request.
     */
    private var kanbanId: String? = null
    private lateinit var contentType: String
    private lateinit var fileLength: String
    private lateinit var fileName: String
    private lateinit var file: File

    private val httpService: HttpService by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java)
    }

    private val eventBus: EventBus by lazy {
        val eventBusProvider = ServiceRouter.getService(serviceToken, EventBusService::class.java)
        eventBusProvider.eventBus
    }

    private val dbService by lazy {ServiceRouter.getService(serviceToken, DBService::class.java)}


    @Throws(IOException::class)
    private fun obtainUploadSignature(): FileUploadSignatureR {
        val fileApi = httpService.create(FileApi::class.java)
        // fileLength is the size captured when setFilePath ran, so later changes to the file are
        // not reflected; a missing file gives length 0.
        authPutSOCall = fileApi.getUploadSignature(fileName, contentType, fileLength.toLong(), kanbanId, cardId)
        // A null body, for example on a non-2xx response, throws APIServerException here. run
        // catches that and reports it through onError.
        val response = authPutSOCall.execute()
        val baseRes = response.body() ?: throw APIServerException(response.message())

        // Any code other than 0 is treated as a server rejection, and its message becomes the
        // exception text.
        if (baseRes.code != 0) {
            throw APIServerException(baseRes.message)
        }
        return baseRes.data!!
    }

    open fun postStart() {
        eventBus.post(TargetPath(getFilePath()))
    }

    @Throws(IOException::class)
    private fun upload() {
        val signatureR = obtainUploadSignature()
        startUpload(signatureR)
    }

    /**
     * Overrides the MIME type guessed by setFilePath, so it only takes effect when called after
     * it.
     */
    fun setContentType(contentType: String): FileUploadK {
        this.contentType = contentType
        return this
    }

    fun setFilePath(path: String): FileUploadK {
        filePath = path
        contentType = FileHelper.getMimeType(filePath)
        file = File(path)
        fileName = file.name
        fileLength = file.length().toString()
        return this
    }

    open fun getFilePath(): String {
        return filePath
    }

    fun setKanbanId(kanbanId: String?): FileUploadK {
        this.kanbanId = kanbanId
        return this
    }


    fun executeAsync() {
        ThreadHelper.executeOnNamedThread("file_upload", this)
    }

    /**
     * Equality and hash depend only on filePath; hashCode returns 0 while it is unset.
     */
    override fun equals(o: Any?): Boolean {
        val that = o as? FileUploadK
        return that != null && filePath == that.filePath
    }

    override fun hashCode(): Int {
        return if (::filePath.isInitialized) filePath.hashCode() else 0
    }

    override fun run() {
        // file is read before the try block, so setFilePath must have been called before
        // executeAsync.
        DbLogger.log("开始上传：" + file.path)
        postStart()
        try {
            upload()
        } catch (e: Exception) {
            onError(e)
            QtLog.logError("---------" + e.message)
        }

    }

    open fun notifySuccess() {
        eventBus.post(KeyValuePair(fileUrl, getFilePath()))
    }

    fun setCardId(cardId: String): FileUploadK {
        this.cardId = cardId
        return this
    }

    open fun updateProgress(total: Long, current: Long) {
        recentProgress = UploadProgressEvent(total, current, getFilePath())
        eventBus.post(recentProgress)
    }

    open fun onError(exception: Exception) {
        eventBus.post(ErrorInfo(getFilePath(), exception))
    }

    private fun startUpload(authResult: FileUploadSignatureR) {
        // The signature is applied before the file and metadata; the success callback stores the
        // returned URL in fileUrl before notifySuccess reads it.
        fileUploader = OssUploadTask(AppContext.context)
        fileUploader.applySignature(authResult)
        fileUploader.setFile(file)
        fileUploader.setFileName(fileName)
        fileUploader.setContentType(contentType)
        fileUploader.setCallback(object : TransferCallback<String> {
            override fun onSuccess(result: String) {
                fileUrl = result
                notifySuccess()
            }

            override fun onFailure(e: Exception) {
                onError(e)
            }

            override fun onProgress(total: Long, current: Long) {
                QtLog.logError("文件上传进度：total = $total,current = $current")
                updateProgress(total, current)
            }

        })
        fileUploader.start()
    }

    /**
     * authPutSOCall and fileUploader are lateinit, so cancel expects upload to have reached
     * startUpload; it then stops the call if not already cancelled, stops the storage task and
     * posts a cancel event.
     */
    fun cancel() {
        if (!authPutSOCall.isCanceled) {
            authPutSOCall.cancel()
        }
        fileUploader.cancel()
        postCancelled()
    }

    private fun postCancelled() {
        eventBus.post(MessageHolder(getFilePath()))
    }

}
