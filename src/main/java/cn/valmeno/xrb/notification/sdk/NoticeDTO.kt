/*
 * Carries one notice's server data plus fields filled in for display, such as the top and centre
 * text, operator avatar and name. Identity rests only on id, so equality and hashing ignore every
 * other field.
 */
package cn.valmeno.xrb.notification.sdk

data class NoticeDTO(var id: String, var accountId: String, var operationType: Int, var url: String, var gmtCreate: Long, var param: List<String>?, var isRead: Boolean = true) {

    /*消息的中间内容*/
    var centerContent: CharSequence? = null
    /**
     * 操作人地址，展示头像用
     */
    var operationAvatarUrl: String? = null

    /**
     * 是否是登出账号
     */
    var isLogoutAccount: Boolean = false

    /**
     * 消息顶部内容
     */
    var topContent: CharSequence? = null

    /**
     *  操作人名称
     */
    var operationName: String = ""

    /**
     * Two notices with the same id but a different read state or content compare equal, so sets
     * and list lookups treat them as one entry.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is NoticeDTO && this.id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
