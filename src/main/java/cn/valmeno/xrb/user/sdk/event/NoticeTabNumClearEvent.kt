package cn.valmeno.xrb.user.sdk.event

/**
 * 将消息界面tab的数量清除
 */
class NoticeTabNumClearEvent
