package cn.valmeno.xrb.login.service.api;

import im.valmeno.xrb.http.BaseRes;
import im.valmeno.xrb.http.user.UserLoginTokenRefreshQ;
import im.valmeno.xrb.http.user.model.AuthToken;

import retrofit2.b;
import retrofit2.v.a_2;
import retrofit2.v.h;
import retrofit2.v.m;

/**
 * @desc：请求Token刷新的API接口
 */

public interface TokenRefreshApi {
    /**
     * The Authorization header carries the old access token as a Bearer value, and the body
     * carries the refresh token.
     */
    @m("user/login/token/refresh")
    b<BaseRes<AuthToken>> refreshToken(
            @h("Authorization") String authorization,
            @h("CLIENT") String userAgent,
            @a_2 UserLoginTokenRefreshQ q
    );
}
