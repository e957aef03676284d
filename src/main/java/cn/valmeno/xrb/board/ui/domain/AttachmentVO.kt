/*
 * Holds one card attachment for display; status defaults to upload success, and loadProgress sits
 * outside the constructor.
 */
package cn.valmeno.xrb.board.ui.domain

data class AttachmentVO(
        var attachmentId: String,
        val cardId: String,//附件所属卡片id
        var name: String, //附件名字
        var uploadTime: Long, //上传时间
        val type: String, //附件类型
        var url: String, //附件url
        var height: Int, //图片高
        var width: Int, //图片宽
        var length: Long,
        var docToken: String? = null,
        var path: String? = null, //本地地址
        var status: Int = STATUS_UPLOAD_SUCCESS
) {
    companion object {
        //上传中
        const val STATUS_UPLOADING = 0
        //上传成功
        const val STATUS_UPLOAD_SUCCESS = 1
        //上传失败
        const val STATUS_UPLOAD_FAIL = -1
    }

    /**
     * Declared in the body, so equals, hashCode and copy ignore it; a progress change alone never
     * makes two instances unequal.
     */
    var loadProgress: Int = 0
}
