/*
 * Runnable that posts the Huawei push token to the backend synchronously on whichever thread runs
 * it. The request tags the client as "android" on the Huawei channel.
 */
package cn.valmeno.xrb.push.service

import cn.valmeno.xrb.push.service.api.NoticeTokenApi
import im.valmeno.xrb.AndroidChannelType
import im.valmeno.xrb.http.user.UserNoticeTokenQ
import java.io.IOException
import retrofit2.HttpException

internal class TokenUpdateTask internal constructor(private val noticeTokenApi: NoticeTokenApi, private val token: String) : Runnable {

    override fun run() {
        // execute() blocks until the reply arrives. HTTP and I/O failures are caught here so they
        // do not escape run, while any other exception still propagates.
        try {
            val response = noticeTokenApi.fetchNoticeToken(UserNoticeTokenQ("android", token, AndroidChannelType.HUAWEI.channel)).execute()
            val tag = "huawei push token update "
            val log = tag + response.body()
        } catch (e: HttpException) {
            val tag = "huawei push token update fail,"
            val log = tag + e.localizedMessage
        } catch (e: IOException) {
            val tag = "huawei push token update fail,"
            val log = tag + e.localizedMessage
        }

    }
}
