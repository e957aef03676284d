/*
 * Serializable request body that reports a kanban under one category, with an optional message
 * that defaults to empty; the companion holds its POST method and relative URL.
 */
package im.valmeno.xrb.http.client

import kotlinx.serialization.Serializable

/**
 * 举报内容
 */
@Serializable
data class ReportQ(
    val kanbanId: String,
    val type: String,
    val message: String = "",
) {

    /**
     * The TYPE_ strings are the categories that type may carry.
     */
    companion object {
        const val METHOD = "POST"
        const val URL = "report"

        // 色情
        const val TYPE_PORNOGRAPHY = "pornography"

        // 政治
        const val TYPE_POLITICAL = "political"

        // 抄袭
        const val TYPE_PLAGIARISM = "plagiarism"

        // 广告
        const val TYPE_AD = "ad"

        // 诈骗
        const val TYPE_FRAUD = "fraud"

        // 其他
        const val TYPE_OTHER = "other"
    }
}
