/*
 * Tags an attachment refresh as an upload, 134, or an update, 135; the JvmOverloads constructor
 * lets Java callers leave out both arguments, which then default to ABOUT_CARD_FILE_UPLOAD and cmd
 * 0, and the IntDef check runs only at lint time.
 */
package cn.valmeno.xrb.board.ui.domain

import androidx.annotation.IntDef

class AttachmentPayload @JvmOverloads constructor(

    @PayloadType
    var type: Int = ABOUT_CARD_FILE_UPLOAD,

    val cmd: Int = 0
) {
    companion object {
        /**
         *  上传
         */
        const val ABOUT_CARD_FILE_UPLOAD = 134

        /**
         *  更新
         */
        const val ABOUT_CARD_FILE_UPDATE = 135

        @IntDef(ABOUT_CARD_FILE_UPLOAD, ABOUT_CARD_FILE_UPDATE)
        @Retention(AnnotationRetention.SOURCE)
        annotation class PayloadType
    }
}
