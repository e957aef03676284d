/*
 * Declares the user HTTP endpoints as a Retrofit interface. Call methods return requests that the
 * caller executes or enqueues, and obtainUsers returns an RxJava Flowable. Retrofit sends a List
 * passed to @Query as a repeated accountIds parameter, one per id.
 */
package cn.valmeno.xrb.user.service.api

import androidx.annotation.Keep
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.user.UserInfoR
import im.valmeno.xrb.http.user.UserPaySyncR
import im.valmeno.xrb.http.user.UserUpdateInfoQ
import im.valmeno.xrb.http.user.model.UserSelfInfo
import io.reactivex.Flowable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.PUT

/**
 * Keeps the interface through code shrinking, since Retrofit builds its implementation from it at
 * runtime.
 */
@Keep
interface UserApi {

    /**
     * 获取自己的信息
     */
    @GET("user/info/self")
    fun obtainSelfInfo(): Call<BaseRes<UserSelfInfo>>

    /**
     * 获取用户信息
     */
    @GET("user/info")
    fun obtainUsers(@Query("accountIds") accountIds: List<String>): Flowable<BaseRes<UserInfoR>>

    /**
     * 获取用户信息
     */
    @GET("user/info")
    fun obtainUsersSync(@Query("accountIds") accountIds: List<String>): Call<BaseRes<UserInfoR>>

    /**
     * 更新用户信息
     */
    @PUT("user/info")
    fun updateUserInfo(@Body request: UserUpdateInfoQ): Call<BaseRes<UserSelfInfo>>


    /**
     * 获取用户支付信息
     */
    @GET("user/pay/sync")
    fun obtainUserPayInfo(): Call<BaseRes<UserPaySyncR>>
}
