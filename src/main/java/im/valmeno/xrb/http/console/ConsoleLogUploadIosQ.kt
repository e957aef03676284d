/*
 * Serializable request body asking for the iOS log of one phone number on one date.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

/**
 * 描述：日志上传-iOS - 请求实体
 */

@Serializable
data class ConsoleLogUploadIosQ(
    // 需要提取的手机号
    var phone: String,
    // 需要提取的日期
    var date: String
) {
    /**
     * Unlike the two kanban requests, this one is sent with POST.
     */
    companion object {
        const val METHOD = "POST"

        const val URL = "console/log/ios/upload"
    }
}
