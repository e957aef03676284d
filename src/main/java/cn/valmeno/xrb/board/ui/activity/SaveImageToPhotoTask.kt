/*
 * Runs the Glide download and the album save on the IO dispatcher, then posts the outcome to the
 * listing as state and data.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.utils.FileTypeUtils
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Downloads the image through Glide and saves it to the photo album, reporting progress via the listing.
internal suspend fun saveImageToPhotoTask(
    listing: MutableDataListing<String>,
    activity: CardDetailActivity,
    url: String,
    name: String
) {
    // Posted before the thread switch, so observers see loading right away.
    listing.state.postValue(State.LOADING)
    withContext(Dispatchers.IO) {
        runCatching {
            // submit().get() blocks until Glide has the file, which is why this runs on IO.
            val file = Glide.with(activity).asFile().load(url).submit().get()
            if (file == null) {
                throw DataException("file is null.")
            }
            if (file.path.isNullOrEmpty()) {
                throw DataException("file path is null or empty.")
            }
            // A null result from the album save becomes a DataException, so every failure ends up
            // in onFailure.
            FileTypeUtils.saveImageToAlbum(activity, file.path, name) ?: throw DataException("file is null.")
        }.onSuccess {
            // LOADED is posted before the saved result.
            listing.state.postValue(State.LOADED)
            listing.data.postValue(it)
        }.onFailure {
            listing.state.postValue(State.error(it))
        }
    }
}
