/*
 * Declares the Retrofit endpoint that sends the user's push notice token to the server with an
 * HTTP PUT, returning a generic BaseRes wrapped in a Call.
 */
package cn.valmeno.xrb.push.service.api

import cn.valmeno.xrb.base.sdk.exception.DataException
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.user.UserNoticeTokenQ
import java.io.IOException
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT

interface NoticeTokenApi {
    /**
     * 将 token 上传至服务器
     */
    @PUT("user/notice/token")
    @Throws(IOException::class, DataException::class)
    fun fetchNoticeToken(@Body body: UserNoticeTokenQ):Call<BaseRes<Any>>

}
