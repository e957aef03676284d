/*
 * Declares Retrofit endpoints whose methods return unexecuted Call objects wrapping BaseRes, so
 * callers must execute or enqueue each call and unwrap the result themselves. Only
 * getSocketServerId declares IOException and DataException through @Throws.
 */
package cn.zenranix.socket.service.api

import cn.valmeno.xrb.base.sdk.exception.DataException

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.SocketActionQ
import im.valmeno.xrb.http.SocketActionR
import im.valmeno.xrb.http.SocketServerIdR
import im.valmeno.xrb.http.user.UserPrimitiveListR

import java.io.IOException

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SocketHttpApi {
    /**
     * 从服务端获取服务列表
     */
    @GET("socket/service/id")
    @Throws(IOException::class, DataException::class)
    fun getSocketServerId(@Query("deviceId") deviceId: String, @Query("size") port: Int): Call<BaseRes<SocketServerIdR>>

    /**
     * 从服务端获取用户列表
     */
    @GET("user/primitive/list")
    fun listUserPrimitive(@Query("lastId") lastId: String?): Call<BaseRes<UserPrimitiveListR>>

    /**
     * 从服务端上传socket的数据
     */
    @POST("socket/action")
    fun postSocketAction(@Body body: SocketActionQ): Call<BaseRes<SocketActionR>>
}
