/*
 * Serializable body of a PUT to console/template/setting, carrying templateId with the
 * tagNewShowTime and tagNewDismissTime Long values.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

/**
 * 用户模板标签设置一次请求
 */
@Serializable
class ConsoleTemplateSettingQ(
    val templateId: String,// 模板id
    val tagNewShowTime: Long,// 最新版标识的展示过期时间
    val tagNewDismissTime: Long
) {
    companion object {
        const val METHOD = "PUT"
        const val URL = "console/template/setting"
    }
}
