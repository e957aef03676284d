/*
 * Holds the tokens and account id from a login check; newAccount is an Int, not a Boolean.
 */
package cn.valmeno.xrb.login.service.model.server

data class LoginCheck(
    val accessToken: String,
    val refreshToken: String,
    val accountId: String,
    val newAccount: Int
)
