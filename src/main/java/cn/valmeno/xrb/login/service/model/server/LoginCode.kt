/*
 * Wraps the single coolDown integer that is deserialized from the server response.
 */
package cn.valmeno.xrb.login.service.model.server

data class LoginCode(val coolDown: Int)
