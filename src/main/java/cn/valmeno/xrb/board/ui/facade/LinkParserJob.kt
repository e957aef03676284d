/*
 * Posts display text into result. splitLinks yields links and their start offsets. With no starts,
 * the raw text is posted at once. Otherwise, inside facade.runInBackground, the facade builds a
 * coloured CharSequence from them under the given limit and posts it.
 */
package cn.valmeno.xrb.board.ui.facade

import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.base.service.utils.splitLinks

class LinkParserJob(
    private val result: MutableLiveData<CharSequence>,
    private val facade: CardDetailFacadeV2,
    private val text: String,
    private val context: Context,
    private val colorRes: Int,
    private val linkColorRes: Int,
    private val limit: Int
) {

    suspend fun run() {
        val (links, starts) = text.splitLinks()
        if (starts.isEmpty()) {
            this.result.postValue(text)
            return
        }
        this.facade.runInBackground {
            val character =
                facade.buildLinkText(context, colorRes, linkColorRes, links, starts, limit)
            result.postValue(character)
        }
    }
}
