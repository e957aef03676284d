package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

/**
 * 附件信息
 */
@Serializable
data class Attachment(
    var id: String = "",             //附件id
    var name: String = "",           //文件名
    var type: String = "",           //文件类型
    var url: String = "",            //文件链接
    var width: Int = -1,             //图片宽度
    var height: Int = -1,            //图片高度
    //总共适配四种旋转角度，取值 up-0，down-1，left-2，right-3
    var orientation: Int = IMAGE_ORIENTATION_UP,
    var gmtCreate: Long = -1L,       //文件创建时间
    var length: Long = -1L,          //文件大小
    val docToken: String? = null,           //文档token
) {
    /**
     * Expected values of the type field. The field is a plain String and nothing here checks it
     * against these three.
     */
    companion object {
        const val TYPE_VIDEO = "video"  //视频类型文件
        const val TYPE_IMG = "img"      //图片类型文件
        const val TYPE_OTHER = "other"  //其他类型文件
    }
}
