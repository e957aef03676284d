/*
 * Implements the download provider that is routed under /file/service/download. init(token) must
 * run before any lazily resolved HTTP, event bus or database service is touched, because each one
 * is looked up with that token. createDownload starts a FileDownload task and keeps it in an
 * in-memory map keyed by its original URL. Cancel, failure and success events on the main thread
 * take the task back out. Success also asks the media scanner to index the saved file, which needs
 * init(context) to have run first.
 */
package cn.valmeno.xrb.file.service.impl

import android.content.Context

import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.file.service.FileDownloadService
import cn.valmeno.xrb.file.service.api.FileApi
import cn.valmeno.xrb.file.service.model.DownloadSuccessEvent
import cn.valmeno.xrb.file.service.model.FailureInfo
import cn.valmeno.xrb.file.service.model.FileInfo
import cn.valmeno.xrb.file.service.model.PartInfo
import cn.valmeno.xrb.file.service.model.SourceName
import cn.valmeno.xrb.file.service.dao.DownloadedFileDao
import cn.valmeno.xrb.file.service.model.db.DownloadedFileDO
import cn.valmeno.xrb.file.service.task.FileDownload
import cn.valmeno.xrb.file.service.util.FileHelper

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import im.valmeno.dbmanager.ex.DbException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/file/service/download")
class FileDownloadServiceImpl : FileDownloadService {

    private lateinit var context: Context
    /**
     * Set by init(token); reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var serviceToken: String

    private val fileApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(FileApi::class.java)
    }
    /**
     * Holds running tasks keyed by their original URL, not by the OSS URL. It is only changed in
     * createDownload and in the main-thread event handlers.
     */
    private val downloads = HashMap<String, FileDownload>()
    private val eventBusService by lazy {
        ServiceRouter.getService(serviceToken, EventBusService::class.java)
    }
    private val downloadedDao: DownloadedFileDao by lazy {
        val dbManager = ServiceRouter.getService(serviceToken, DBService::class.java).dbManager
        DownloadedFileDao(dbManager)
    }

    override fun getTask(url: String) = downloads[url]

    override fun getDownloadedFile(url: String) = downloadedDao.findByUrl(url)

    override fun init(token: Token) {
        this.serviceToken = token.toStringToken()
    }

    override fun init(context: Context) {
        this.context = context
    }

    override fun createDownload(ossUrl: String, originalURL: String, path: String): FileDownload {
        // Registered and stored before it executes, so even a very fast event finds this entry.
        val download = FileDownload(serviceToken, path, ossUrl, originalURL)
        download.register2(this)
        // Starting a second download with the same original URL replaces the earlier map entry.
        downloads[originalURL] = download
        download.executeAsync()
        return download
    }

    override fun removeDownloadedFile(path: String) {
        try {
            downloadedDao.deleteByPath(path)
        } catch (e: DbException) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStart(event: SourceName) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgress(event: PartInfo) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadCancel(event: FileInfo) {
        // The service stays registered while another download still runs, and is unregistered
        // with the last one.
        downloads.remove(event.url)?.takeIf { downloads.isEmpty() }?.unregister2(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadFail(event: FailureInfo) {
        downloads.remove(event.message)?.takeIf { downloads.isEmpty() }?.unregister2(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadSuccess(event: DownloadSuccessEvent) {
        downloads.remove(event.url)?.takeIf { downloads.isEmpty() }?.unregister2(this)
        // Tells the media scanner about the saved path so other apps can see the new file; this
        // uses the context stored by init(context).
        FileHelper.notifyMediaScanner(context, event.path)
    }

    /**
     * 获取文件的签名下载地址
     */
    @Throws(APIServerException::class)
    override suspend fun fetchSignatureUrl(ossUrl: String, originalUrl: String): String {
        // execute() runs the HTTP call synchronously on the current thread and returns the whole
        // response.
        val response = fileApi
            .getDownloadUrl(ossUrl, originalUrl)
            .execute()
        // A missing body, for example after an HTTP error, is raised with the HTTP status message.
        val res = response.body() ?: throw APIServerException(response.message())
        // Any business code other than 0 counts as a server-side failure and is raised with the
        // server's own message.
        if (res.code != 0) {
            throw APIServerException(res.message)
        }
        // data is asserted non-null when the code is 0, and its signatureUrl is returned to the
        // caller.
        return res.data!!.signatureUrl
    }
}
