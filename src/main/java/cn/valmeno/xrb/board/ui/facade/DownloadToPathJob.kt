/*
 * Resolves a signed URL for the path and current card, then creates a download from it. It reports
 * through the listing: LOADING first, then LOADED with the download, or an error state carrying
 * the exception.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.file.service.task.FileDownload

class DownloadToPathJob(
    private val listing: MutableDataListing<FileDownload>,
    private val facade: CardDetailFacadeV2,
    private val path: String,
    private val name: String
) {

    suspend fun run() {
        this.listing.state.postValue(State.LOADING)
        this.facade.runInBackground {
            runCatching {
                facade.fileDownloadService.fetchSignatureUrl(path, facade.cardId())
            }.onSuccess {
                val file = facade.fileDownloadService.createDownload(it, path, name)
                listing.state.postValue(State.LOADED)
                listing.data.postValue(file)
            }.onFailure {
                // Only failures from fetching the signed URL land here.
                listing.state.postValue(State.error(it))
            }
        }
    }
}
