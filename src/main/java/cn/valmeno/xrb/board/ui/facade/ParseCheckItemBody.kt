/*
 * Builds the check item's spannable text on Dispatchers.Default from the body, the current
 * position and the attachment lists, then hands the result to onResult.
 */
package cn.valmeno.xrb.board.ui.facade

import android.text.SpannableString
import android.text.SpannableStringBuilder

import cn.valmeno.xrb.board.service.model.db.AttachmentDO2
import cn.valmeno.xrb.board.ui.widget.AtTextWatcherModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 在 Dispatchers.Default 上解析检查项正文，再将结果交给 onResult */
internal suspend fun CardDetailFacadeV2.parseCheckItemBody(
    at: AtTextWatcherModel,
    body: String,
    fileSpannable: SpannableString,
    fileList: MutableList<AttachmentDO2?>,
    imgList: MutableList<AttachmentDO2?>,
    isHaveAttach: Boolean,
    onResult: (SpannableStringBuilder) -> Unit,
) {
    // getPosition is read inside the Default block, and withContext suspends until buildSpannable
    // returns.
    val checkItemSS = withContext(Dispatchers.Default) {
        at.buildSpannable(body, getPosition(), fileSpannable, fileList, imgList, isHaveAttach)
    }
    // Runs back on the caller's dispatcher; if buildSpannable throws, onResult is never called.
    onResult.invoke(checkItemSS)
}
