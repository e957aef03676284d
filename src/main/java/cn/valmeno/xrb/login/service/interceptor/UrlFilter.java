/*
 * Decides, per URL, whether AuthInterceptor intercepts a response and whether it adds auth
 * headers. DEFAULT is the instance AuthInterceptor uses.
 */
package cn.valmeno.xrb.login.service.interceptor;

import cn.valmeno.xrb.login.service.api2.RefreshTokenUrls;

/**
 * 判断请求地址是否需要处理
 */

public interface UrlFilter {
    UrlFilter DEFAULT = new UrlFilter() {
        @Override
        public boolean isNotApiUrl(String url) {
            return !url.startsWith(RefreshTokenUrls.INSTANCE.getRefreshUrl());
        }

        @Override
        public boolean isNotUserLoginUrl(String url) {
            return !url.contains("/user/login");
        }
    };

    boolean isNotApiUrl(String url);

    boolean isNotUserLoginUrl(String url);
}
