/*
 * Downloads one file over HTTP on a named background thread and reports its lifecycle as events on
 * an EventBus resolved through ServiceRouter by the service token. run wires an HttpDownloadTask
 * to fetch ossUrl into downloadPath, and its callback routes progress, success and failure into
 * the protected notify methods, each of which posts a model event keyed by originalURL. On success
 * the URL-to-path pair is stored in the database before the success event is posted. Subscribers
 * attach with register2 and unregister2, and the services are created lazily on first use.
 */
package cn.valmeno.xrb.file.service.task

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.http.HttpClientFactory
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.file.service.model.DownloadSuccessEvent
import cn.valmeno.xrb.file.service.model.FailureInfo
import cn.valmeno.xrb.file.service.model.PartInfo
import cn.valmeno.xrb.file.service.model.SourceName
import cn.valmeno.xrb.file.service.transfer.TransferCallback
import cn.valmeno.xrb.file.service.transfer.impl.HttpDownloadTask
import cn.valmeno.xrb.file.service.model.db.DownloadedFileDO
import im.valmeno.dbmanager.ex.DbException
import im.valmeno.httpmanager.HttpException
import im.valmeno.httpmanager.HttpManager
import org.greenrobot.eventbus.EventBus
import java.io.File

open class FileDownload(
        private val serviceToken: String, downloadPath: String,
        private val ossUrl: String,        //实际下载地址
        originalURL: String         //原始下载地址
) : Runnable {

    private lateinit var downloader: HttpDownloadTask
    val downloadPath: String
    val originalURL: String

    /**
     * Percentage of the last posted progress event; run sets it back to 0 so a rerun reports from
     * the start again.
     */
    private var lastPercent: Int = 0
    private lateinit var recentProgress: PartInfo
    private val dbService by lazy {ServiceRouter.getService(serviceToken, DBService::class.java)}

    private val httpManager: HttpManager by lazy {
        HttpClientFactory.getClient(AppContext.context)
    }

    private val eventBus: EventBus by lazy {
        val eventBusProvider = ServiceRouter.getService(serviceToken, EventBusService::class.java)
        eventBusProvider.eventBus
    }

    private val httpService: HttpService by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java)
    }


    /**
     * Two downloads are equal when both target path and original URL match; ossUrl and
     * serviceToken play no part.
     */
    override fun equals(o: Any?): Boolean {
        val that = o as FileDownload?
        return this.downloadPath == that!!.downloadPath && this.originalURL == that.originalURL
    }

    init {
        this.downloadPath = downloadPath
        this.originalURL = originalURL
    }

    fun executeAsync() {
        ThreadHelper.executeOnNamedThread("download_file", this)
    }

    override fun run() {
        downloader = HttpDownloadTask(httpManager)
        downloader.setFileName(ossUrl)
        downloader.setFile(File(downloadPath))
        downloader.setCallback(object : TransferCallback<File> {
            override fun onProgress(currentSize: Long, totalSize: Long) {
                QtLog.logError("onProgress currentSize = $currentSize,totalSize = $totalSize")
                updateProgress(totalSize, currentSize)
            }


            override fun onSuccess(file: File) {
                notifySuccess()
            }

            override fun onFailure(e: Exception) {
                // Exceptions of other types are wrapped so onError always receives an
                // HttpException carrying the original message and cause.
                val httpExp = if (e is HttpException) e else HttpException(e.message, e)
                QtLog.logError("onFailure msg = ${e.localizedMessage}")
                onError(httpExp)
            }
        })
        downloader.start()
        lastPercent = 0
        postStart()
    }

    fun register2(subscriber: Any): FileDownload {
        // greenrobot EventBus throws when a subscriber is registered twice, so this check makes
        // repeated calls harmless.
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber)
        }

        return this
    }

    fun unregister2(subscriber: Any): FileDownload {
        eventBus.unregister(subscriber)
        return this
    }

    protected fun updateProgress(total: Long, current: Long) {
        // Computed in Long before narrowing, e.g. current 2048 of total 8192 gives 25; an event is
        // posted only when that is at least one point above the last posted value, so 25 after 24
        // posts but a repeated 25 does not.
        val percent = (100 * current / total).toInt()
        if (percent - lastPercent >= 1) {
            lastPercent = percent
            recentProgress = PartInfo(total, current, originalURL)
            eventBus.post(recentProgress)
        }
    }

    protected fun onError(e: HttpException) {
        e.printStackTrace()
        eventBus.post(FailureInfo(originalURL, e))
    }

    protected fun postStart() {
        eventBus.post(SourceName(originalURL))
    }

    protected fun notifySuccess() {
        // The database row is saved first; a DbException is only printed, so the success event is
        // still posted.
        saveDownloadedFile()
        eventBus.post(DownloadSuccessEvent(downloadPath, originalURL, originalURL))
    }

    protected fun saveDownloadedFile() {
        val dfdo = DownloadedFileDO(originalURL, downloadPath)
        try {
            dbService.dbManager.save(dfdo)
        } catch (e: DbException) {
            e.printStackTrace()
        }

    }

}
