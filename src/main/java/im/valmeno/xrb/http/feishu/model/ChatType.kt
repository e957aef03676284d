/*
 * Holds string constants that tell group chats apart from private chats.
 */
package im.valmeno.xrb.http.feishu.model

object ChatType {
    // 群聊
    const val CHAT_TYPE_GROUP = "group"

    // 私聊
    const val CHAT_TYPE_PRIVATE = "private"
}
