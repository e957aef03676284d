/*
 * Declares the call TokenServiceImpl makes to trade a refresh token for a new AuthToken.
 */
package cn.valmeno.xrb.login.service.api;

import im.valmeno.xrb.http.BaseRes;
import im.valmeno.xrb.http.user.UserLoginTokenRefreshQ;
import im.valmeno.xrb.http.user.model.AuthToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;

/**
 * @desc：请求Token刷新的API接口
 */

public interface TokenRefreshApi {
    /**
     * It is run synchronously with execute(), and the Authorization header carries the old access
     * token as "Bearer <token>".
     */
    @PUT("user/login/token/refresh")
    Call<BaseRes<AuthToken>> refreshToken(
            @Header("Authorization") String authorization,
            @Header("CLIENT") String userAgent,
            @Body UserLoginTokenRefreshQ q
    );
}
