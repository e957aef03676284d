/*
 * Declares the contract for a routed download provider. It looks up running downloads by URL,
 * starts new ones, resolves a signed download address and reads or deletes stored records of
 * finished files.
 */
package cn.valmeno.xrb.file.service

import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.file.service.model.db.DownloadedFileDO
import cn.valmeno.xrb.file.service.task.FileDownload

import com.alibaba.android.arouter.facade.template.IQtProvider

interface FileDownloadService : IQtProvider {
    fun getTask(url: String): FileDownload?
    @Throws(APIServerException::class)
    suspend fun fetchSignatureUrl(ossUrl: String, originalUrl: String): String
    fun getDownloadedFile(url: String): DownloadedFileDO?
    fun createDownload(ossUrl: String, originalURL: String, path: String): FileDownload
    fun removeDownloadedFile(path: String)
}
