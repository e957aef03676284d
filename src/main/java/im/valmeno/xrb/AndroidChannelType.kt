package im.valmeno.xrb

/**
 * 推送渠道; channel is sent as the channelType of user/notice/token.
 */
enum class AndroidChannelType(val channel: String) {
    HUAWEI("huawei"),
}
