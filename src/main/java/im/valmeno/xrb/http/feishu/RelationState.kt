/*
 * Three relation states, each pairing an integer code with a description.
 */
package im.valmeno.xrb.http.feishu

enum class RelationState(val auth: Int, val describe: String) {
    NONE(0, "关联无状态"),
    RELATION(1, "已关联"),
    UNRELATION(2, "取消关联")
}
