/*
 * A Retrofit interface that POSTs a UserFunctionTicketQ body to user/function/ticket and returns
 * an unexecuted Call for the wrapped response.
 */
package cn.valmeno.xrb.base.service.api

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.user.UserFunctionTicketQ
import im.valmeno.xrb.http.user.UserFunctionTicketR
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TicketApi {
    @POST("user/function/ticket")
    fun requestFunctionTicket(
        @Body request: UserFunctionTicketQ
    ): Call<BaseRes<UserFunctionTicketR>>
}
