package cn.valmeno.xrb.base.service.service;

import com.alibaba.android.arouter.facade.template.IQtProvider;

/**
 * The access and refresh token of one account.
 */
public interface TokenService extends IQtProvider {

    TokenService setToken(String accessToken, String refreshToken);

    boolean isTokenExpired();

    String getAccessToken();

    String getId();

    /**
     * @return access token, refresh token and expiry (epoch seconds, as text)
     */
    String[] refreshToken(String cause) throws Exception;

    long getExpiresIn();
}
