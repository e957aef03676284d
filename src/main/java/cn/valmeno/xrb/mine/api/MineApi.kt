/*
 * Retrofit interface for account operations: binding and changing the phone, binding and unbinding
 * WeChat, logoff, account deletion and the version check. Most calls return an RxJava Flowable of
 * BaseRes. The "2" variants and logOut return a Call that the caller executes or enqueues itself.
 * The phone-change and deletion flows each need their SMS-code request to succeed before the
 * matching update or delete call, which carries the code in its body.
 */
package cn.valmeno.xrb.mine.api

import androidx.annotation.Keep

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.client.ClientVersionR
import im.valmeno.xrb.http.user.UserBindPhoneCodeQ
import im.valmeno.xrb.http.user.UserBindPhoneQ
import im.valmeno.xrb.http.user.UserBindWxQ
import im.valmeno.xrb.http.user.UserDeleteQ
import im.valmeno.xrb.http.user.UserLogoffQ
import im.valmeno.xrb.http.user.UserUnbindWxQ
import im.valmeno.xrb.http.user.UserUpdatePhoneCodeQ
import im.valmeno.xrb.http.user.UserUpdatePhoneQ
import im.valmeno.xrb.http.user.model.UserSelfInfo

import io.reactivex.Flowable

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 修改用户信息
 */
@Keep
interface MineApi {

    /**
     * 绑定手机号
     */
    @PUT("user/bind/phone")
    fun bindPhone(
        @Body body: UserBindPhoneQ
    ): Flowable<BaseRes<UserSelfInfo>>

    /**
     * 用户自己发短信
     */
    @POST("user/bind/phone/code")
    fun sendSmsCode(
        @Body body: UserBindPhoneCodeQ
    ): Flowable<BaseRes<Any>>

    /**
     * Same endpoint as bindWeChat2; only the return type differs.
     */
    @PUT("user/bind/wx")
    fun bindWeChat(
        @Body q: UserBindWxQ
    ): Flowable<BaseRes<UserSelfInfo>>

    @PUT("user/bind/wx")
    fun bindWeChat2(
        @Body q: UserBindWxQ
    ): Call<BaseRes<UserSelfInfo>>

    /**
     * Same endpoint as unbindWeChat2; only the return type differs.
     */
    @PUT("user/unbind/wx")
    fun unbindWeChat(
        @Body q: UserUnbindWxQ
    ): Flowable<BaseRes<UserSelfInfo>>

    @PUT("user/unbind/wx")
    fun unbindWeChat2(
        @Body q: UserUnbindWxQ
    ): Call<BaseRes<UserSelfInfo>>

    @PUT("user/logoff")
    fun logOut(@Body body: UserLogoffQ): Call<BaseRes<Any>>

    /**
     * 修改用户绑定手机号：发送短信验证码
     */
    @POST("user/update/phone/code")
    fun sendUpdatePhoneSmsCode(@Body q: UserUpdatePhoneCodeQ): Flowable<BaseRes<Any>>
    /**
     * 修改用户绑定手机号
     */
    @PUT("user/update/phone")
    fun updatePhone(@Body q: UserUpdatePhoneQ): Flowable<BaseRes<Any>>

    /**
     * The request has no body, so the server must pick the target phone from the signed-in
     * session.
     */
    @POST("user/delete/phone/code")
    fun obtainUserDeleteSmsCode(): Flowable<BaseRes<Any>>

    @HTTP(path = "user", method = "DELETE", hasBody = true)
    fun userDelete(@Body q: UserDeleteQ): Flowable<BaseRes<Any>>

    /**
     * 获取新版本信息
     *
     * @param versionCode 版本号
     * @param deviceId 设备 ID
     */
    @GET("client/version")
    fun checkVersion(@Query("versionCode") versionCode: Int, @Query("deviceId") deviceId: String): Flowable<BaseRes<ClientVersionR>>
}
