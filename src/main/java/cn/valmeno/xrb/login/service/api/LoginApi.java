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

import io.reactivex.c;

import retrofit2.b;
import retrofit2.v.a_2;
import retrofit2.v.l;

/**
 * Login endpoints. Each sends its query object as the body. All but the phone-code request expect
 * a UserLoginR payload.
 */
public interface LoginApi {
    @l("valmeNo/login")
    c<BaseRes<UserLoginR>> loginValmeNo(
            @a_2 ValmeNoLoginQ q
    );

    @l("user/login/mob")
    c<BaseRes<UserLoginR>> loginMob(
            @a_2 UserLoginMobQ q
    );

    /**
     * Only requests a verification code, so the response carries no typed data.
     */
    @l("user/login/phone/code")
    c<BaseRes> loginPhoneCode(
            @a_2 UserLoginPhoneCodeQ q
    );

    @l("user/login/phone")
    c<BaseRes<UserLoginR>> loginPhone(
            @a_2 UserLoginPhoneQ q
    );

    @l("user/login/wx/phone")
    c<BaseRes<UserLoginR>> loginWxPhone(
            @a_2 UserLoginWxPhoneQ q
    );

    @l("user/login/wx")
    c<BaseRes<UserLoginR>> loginWx(
            @a_2 UserLoginWxQ q
    );

    /**
     * Unlike the other logins, this one returns b rather than c.
     */
    @l("user/login/feishu")
    b<BaseRes<UserLoginR>> loginFeishu(
            @a_2 UserLoginFeishuQ q
    );
}
