/*
 * Declares the Retrofit endpoints for each login variant. Every method POSTs its request object as
 * the JSON body and yields the server's BaseRes envelope. The Flowable methods send only when
 * subscribed, so callers pick the thread in their Rx chain. All these paths contain "/user/login",
 * so AuthInterceptor adds no auth headers to them.
 */
package cn.valmeno.xrb.login.service.api;

import im.valmeno.xrb.http.BaseRes;
import im.valmeno.xrb.http.valmeno.ValmeNoLoginQ;
import im.valmeno.xrb.http.user.UserLoginFeishuQ;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginPhoneCodeQ;
import im.valmeno.xrb.http.user.UserLoginPhoneQ;
import im.valmeno.xrb.http.user.UserLoginR;
import im.valmeno.xrb.http.user.UserLoginWxPhoneQ;
import im.valmeno.xrb.http.user.UserLoginWxQ;

import io.reactivex.Flowable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginApi {
    @POST("valmeNo/login")
    Flowable<BaseRes<UserLoginR>> loginValmeNo(
            @Body ValmeNoLoginQ q
    );

    @POST("user/login/mob")
    Flowable<BaseRes<UserLoginR>> loginMob(
            @Body UserLoginMobQ q
    );

    /**
     * The response data is an untyped Object rather than UserLoginR, so this call yields no login
     * result.
     */
    @POST("user/login/phone/code")
    Flowable<BaseRes<Object>> loginPhoneCode(
            @Body UserLoginPhoneCodeQ q
    );

    @POST("user/login/phone")
    Flowable<BaseRes<UserLoginR>> loginPhone(
            @Body UserLoginPhoneQ q
    );

    @POST("user/login/wx/phone")
    Flowable<BaseRes<UserLoginR>> loginWxPhone(
            @Body UserLoginWxPhoneQ q
    );

    @POST("user/login/wx")
    Flowable<BaseRes<UserLoginR>> loginWx(
            @Body UserLoginWxQ q
    );

    /**
     * Unlike the other logins, this one returns Call rather than Flowable.
     */
    @POST("user/login/feishu")
    Call<BaseRes<UserLoginR>> loginFeishu(
            @Body UserLoginFeishuQ q
    );
}
