/*
 * Builds the token-refresh endpoint once, by appending a fixed path to AppConfig.API_SERVER.
 */
package cn.valmeno.xrb.login.service.api2

import cn.valmeno.xrb.base.service.configs.AppConfig

object RefreshTokenUrls {
    val refreshUrl: String = AppConfig.API_SERVER + "/user/login/token/refresh"
}
