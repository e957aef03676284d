package cn.valmeno.xrb.login.sdk.event

/**
 * The auth code WeChat hands back for a sign-in request, with the request's state.
 */
class WeChatEvent(val code: String, val state: String)
