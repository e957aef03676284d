package cn.valmeno.xrb.login.sdk.event

/**
 * The auth code the ValmeNo app handed back for an open-login request.
 */
class ValmeNoAuthEvent(val authCode: String)
