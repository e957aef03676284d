/*
 * Login operations the facades expose: request an SMS code, log in with it, and persist a login
 * response.
 */
package cn.valmeno.xrb.login.facade

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.user.UserLoginR

import io.reactivex.Flowable

interface LoginFacadeApi {

    fun sendSmsCode(account: String): Flowable<BaseRes<Any>>

    fun smsLogin(account: String, authCode: String): Flowable<UserLoginR>

    fun saveLoginInfo(data: UserLoginR)
}
