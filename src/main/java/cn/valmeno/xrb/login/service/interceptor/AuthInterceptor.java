/*
 * Adds auth headers to outgoing requests and reacts to token error codes in responses, on top of
 * ResponseInterceptor. prepareRequest refreshes an expired token and then attaches the Bearer
 * token, CLIENT and Device headers, except on URLs containing "/user/login". checkBusinessError
 * forces a refresh on code 10101 and returns the request rebuilt with the new token. For four
 * negative codes it posts a PageQuery event. Both methods work on the same TokenService, whose
 * stored token every other caller also reads.
 */
package cn.valmeno.xrb.login.service.interceptor;

import android.os.Build;

import androidx.annotation.NonNull;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.exception.APIServerException;
import cn.valmeno.xrb.base.service.http.ResponseInterceptor;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.model.BaseNewSO;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.TokenService;

import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor extends ResponseInterceptor {
    /**
     * Replacing this filter changes which URLs get auth headers and which responses are
     * intercepted at all.
     */
    UrlFilter urlFilter = UrlFilter.DEFAULT;
    TokenService tokenService;

    public AuthInterceptor(TokenService tokenService) {
        this.tokenService = tokenService;
    }

    @Override
    protected Request prepareRequest(Request origin) {
        String originUrl = origin.url().toString();
        try {
            if (urlFilter.isNotUserLoginUrl(originUrl)) {
                if (tokenService.isTokenExpired()) {
                    try {
                        // The cause is the bare URL with no "interceptor-" prefix, so the refresh
                        // is not forced. It goes ahead because isTokenExpired has just returned
                        // true.
                        tokenService.refreshToken(origin.url().toString());
                    } catch (Exception e) {
                        // A failed refresh is only printed, and the request still goes out with
                        // whatever token is stored.
                        e.printStackTrace();
                    }
                }


                String authorization = getAuthorization(origin);
                Request.Builder builder = origin.newBuilder();
                // addHeader appends rather than replaces. origin is reassigned only after build()
                // succeeds, so an exception anywhere earlier leaves the request without these
                // headers.
                origin = builder.addHeader("Authorization", authorization)
                        .addHeader("CLIENT", AppConfig.getInstance(AppContext.app).userAgent)
                        .addHeader("Device", URLEncoder.encode(getDeviceInfo()))
                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass's return value is ignored; this method returns the header-augmented
        // origin.
        super.prepareRequest(origin);
        return origin;
    }

    public String getDeviceInfo() {
        // The "brand;model;release" string is URL-encoded by prepareRequest, e.g. "brand;model;14"
        // becomes "brand%3Bmodel%3B14".
        return Build.BRAND + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE;
    }

    @NonNull
    public String getAuthorization(Request origin) {
        // This reads the stored token on every call, so after a refresh it yields the new token.
        String token = tokenService.getAccessToken();
        return "Bearer " + token;
    }

    @Override
    protected boolean shouldIntercept(String url) {
        // Every URL is handled except those starting with the refresh URL, which keeps the refresh
        // request out of this interceptor.
        return urlFilter.isNotApiUrl(url);
    }

    @Override
    protected Request checkBusinessError(BaseNewSO corData, Response response) throws APIServerException {
        int code = corData.getCode();
        if (code == 10101) {
            // Token 失效时刷新并重发请求
            try {
                String tokenCause = "interceptor-" + response.request().url().toString();
                // The "interceptor-" prefix makes TokenServiceImpl refresh whatever the expiry.
                // The rebuilt request carries the new Bearer token and is returned instead of the
                // base check's result.
                tokenService.refreshToken(tokenCause);
                String authorization = getAuthorization(response.request());
                Request build = response.request().newBuilder().removeHeader("Authorization")
                        .addHeader("Authorization", authorization)
                        .build();
                return build;
            } catch (Exception e) {
                // If the refresh fails, the exception is printed and control falls through to the
                // base check.
                e.printStackTrace();
            }
        } else if (code == -10105
                || code == -10103
                || code == -10104
                || code == -10102
        ) {
            // TokenServiceImpl posts the same event for these four codes when a refresh is
            // refused. The event carries the token id and the code, and the base check still runs
            // afterwards.
            EventBusService busService = ServiceRouter.getService(EventBusService.class);
            busService.post(new PageQuery(tokenService.getId(), code));
        } else if (code == 10304) {
            // Returns null directly, skipping the base check for this code.
            return null;
        }
        return super.checkBusinessError(corData, response);
    }

    public void setTokenService(TokenService tokenService) {
        this.tokenService = tokenService;
    }

}
