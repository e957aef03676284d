/*
 * Stores one account's tokens in the database, answers expiry questions from the stored JWT exp
 * claim, and refreshes the token pair through TokenRefreshApi. init(Token) must run first, because
 * it sets the id and creates the TokenDao that every lookup uses; init(Context) is optional and
 * switches now() to the corrected clock. A refresh runs on the calling thread inside
 * TokenRefresher, which lets only one refresh run at a time. Callers that arrive during a refresh
 * block in awaitResult until its Token or exception is ready. A successful refresh also adjusts
 * LeadTimeClock from the new token's iat and saves the new pair.
 */
package cn.valmeno.xrb.login.service.token;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.configs.LeadTimeClock;
import cn.valmeno.xrb.base.service.exception.APIServerException;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.login.service.api.TokenRefreshApi;
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.instacart.library.truetime.TrueTime;

import im.valmeno.dbmanager.ex.DbException;
import im.valmeno.xrb.http.BaseRes;
import im.valmeno.xrb.http.user.UserLoginTokenRefreshQ;
import im.valmeno.xrb.http.user.model.AuthToken;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token 的保存、过期判断与刷新
 */
@Route(path = "/login_service/token")
public class TokenServiceImpl implements TokenService {
    /**
     * Row id of this service's Token, taken from the route token in init; it is null until init
     * runs.
     */
    String tokenId;
    Context context;

    /**
     * Returns milliseconds. Once init(Context) has set a context, this is LeadTimeClock's
     * corrected time, which scheduleRefreshAt adjusts through setLeadTime; otherwise it is the
     * system clock.
     */
    private long now() {
        if (context != null) {
            return LeadTimeClock.getInstance(context).getCorrectedTime();
        }
        return System.currentTimeMillis();
    }

    /**
     * There is one refresher per service instance, so its refresh lock covers only this tokenId.
     */
    TokenRefresher refresher = new TokenRefresher();

    TokenDao tokenDao;
    /**
     * Created lazily by getRefreshApi and reused after that.
     */
    TokenRefreshApi refreshApi;

    /**
     * 解析jwt中的时间字段（exp 有效期，iat 签发时间）
     */
    private long parseTimeFromJwt(String jwt, String claim) throws UnsupportedEncodingException, JSONException {
        // Reads the claim (epoch seconds) from the second dot-separated segment. Throws on fewer
        // than two segments, bad Base64 or JSON, or a missing claim; callers catch this.
        String[] split = jwt.split("\\.");
        String tokenBase64Header = split[1];
        String header = new String(Base64.decode(tokenBase64Header, Base64.URL_SAFE), "UTF-8");
        JSONObject headerJson = new JSONObject(header);
        long expires = headerJson.getLong(claim);
        return expires;
    }

    @Override
    public void init(com.alibaba.android.arouter.model.Token token) {
        this.tokenId = token.toStringToken();
        // ServiceRouter must already provide DBService at this point. Until this line runs,
        // tokenDao is null and no lookup or save can work.
        tokenDao = new TokenDao(ServiceRouter.getService(DBService.class).getDbManager());
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * 保存Token到数据库
     */
    private void saveToken(Token tmpToken) throws DbException {
        tokenDao.save(tmpToken);
    }

    /**
     * 填充Token的过期时间
     */
    void fillExpires(Token token) {
        try {
            // The expiry is the JWT exp claim in epoch seconds. If parsing fails, it falls back to
            // ten minutes from now: e.g. now() of 5,000,000 ms gives 5,000 + 600 = 5,600.
            token.expires = parseTimeFromJwt(token.accessToken, "exp");
        } catch (Exception e) {
            QtLog.logThrowable(e);
            token.expires = now() / 1000 + 10 * 60;
        }
    }

    /**
     * 设置Token并保存
     */
    @Override
    public TokenService setToken(String accessToken, String refreshToken) {
        // A new Token under the current tokenId replaces the stored row as a whole, so its expiry
        // comes only from the new access token. Save failures are reported but not thrown, and the
        // method returns null.
        Token tmpToken = new Token(this.tokenId);
        tmpToken.accessToken = accessToken;
        tmpToken.refreshToken = refreshToken;
        fillExpires(tmpToken);
        saveTokenSafely(tmpToken);
        return null;
    }

    /**
     * Token是否过期
     */
    @Override
    public boolean isTokenExpired() {
        Token tmpToken = findToken(tokenId);
        // A missing row, an empty access token or a zero expiry counts as not expired, so
        // AuthInterceptor does not refresh in those cases. getExpiresIn returns -1 for the same
        // cases.
        if (tmpToken == null || TextUtils.isEmpty(tmpToken.accessToken) || getExpires(tmpToken) == 0) {
            return false;
        }
        long expiresTime = getExpires(tmpToken);
        // Example: an expiry of 10,000 s at a current time of 9,940 s gives 9,940 <= 9,940, so the
        // token counts as expired one minute early; at 9,939 s it does not.
        long currentTime = now() / 1000;

        // 提前60秒视为过期
        boolean result = (expiresTime > 0 && (expiresTime - 60) <= currentTime);

        if (result) {
            QtLog.logWarn("Token 已过期：expiresTime = " + expiresTime + "，currentTime = " + currentTime);
        }
        return result;
    }

    @Override
    public String getAccessToken() {
        String[] tokenArray = this.getTokenArray();
        // This is null when no row is stored, because getTokenArray then uses an empty Token.
        return tokenArray[0];
    }

    public String[] getTokenArray() {
        Token tmpToken = findToken(tokenId);
        if (tmpToken == null) {
            tmpToken = new Token(tokenId);
        }

        // The elements are the access token, the refresh token and the expiry as decimal seconds.
        // With no stored row they are null, null and "0".
        return new String[]{tmpToken.accessToken, tmpToken.refreshToken, String.valueOf(tmpToken.expires)};
    }

    public Token findToken(String tokenId) {
        Token[] token = new Token[1];
        try {
            // A DbException is printed and null is returned; the one-element array only holds the
            // result.
            token[0] = tokenDao.findById(tokenId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return token[0];
    }

    @Override
    public boolean equals(Object obj) {
        // Two services compare equal when the hash codes of their tokenIds match.
        return this.hashCode() == obj.hashCode();
    }

    @Override
    public String getId() {
        return tokenId;
    }

    @Override
    public int hashCode() {
        return tokenId.hashCode();
    }

    @Override
    public String[] refreshToken(String cause) throws Exception {
        Token result;
        // A cause that starts with "interceptor-" or equals "isCompel" forces the refresh. Any
        // other cause, including null, refreshes only when isTokenExpired is true, and otherwise
        // makes refreshTokenSync throw APIServerException.
        if (cause != null &&
                (cause.startsWith("interceptor-")
                        || cause.equals("isCompel"))) {
            result = refreshTokenSync(cause, true);
        } else {
            result = refreshTokenSync(cause, false);
        }

        // The elements follow the same order as in getTokenArray.
        return new String[]{result.accessToken, result.refreshToken, String.valueOf(result.expires)};
    }

    /**
     * Token距离失效的秒数
     * 用于判断当还有多久过期时,需要进行请求Token
     *
     * @return -1=无结果，必须要请求token; 其余为剩余秒数(已提前60秒)
     */
    @Override
    public long getExpiresIn() {
        Token tmpToken = findToken(tokenId);
        // These are the same empty cases as in isTokenExpired; -1 tells the caller that a token
        // must be requested.
        if (tmpToken == null || TextUtils.isEmpty(tmpToken.accessToken) || getExpires(tmpToken) == 0) {
            return -1;
        }
        long expiresTime = getExpires(tmpToken);

        long tokenExpireIn;
        if (expiresTime <= 0) {
            tokenExpireIn = -1;
        } else {
            // Example: an expiry of 10,000 s at a current time of 9,000 s leaves 10,000 - 9,000 -
            // 60 = 940 seconds. A token already within its last minute gives zero or less.
            tokenExpireIn = expiresTime - now() / 1000 - 60;
        }
        return tokenExpireIn;
    }

    private long getExpires(Token tmpToken) {
        return tmpToken.expires;
    }

    /**
     * 同步刷新Token
     */
    public Token refreshTokenSync(final String cause, final boolean isCompel) throws Exception {
        QtLog.logWarn("refreshTokenSync");

        try {

            // The expiry check runs before the refresher is touched, so a non-forced call on a
            // still-valid token throws without changing any refresher state.
            if (isCompel || isTokenExpired()) {
                refresher.refresh(cause);
            } else {
                throw new APIServerException("The token is not expired, and if you want to force the refresh, use the 'isCompel=true' parameter.");
            }

            // Both the caller that ran the refresh and a caller that found one in progress reach
            // this line. For the first, the refresh has already finished, so this returns at once;
            // the second waits here for the outcome.
            return refresher.awaitResult();
        } catch (Exception e) {
            throw e;
        }
    }

    private TokenRefreshApi getRefreshApi() {
        if (refreshApi == null) {
            // HttpService must be registered by the time of the first refresh; the created proxy
            // is cached after that.
            refreshApi = ServiceRouter.getService(HttpService.class).create(TokenRefreshApi.class);
        }

        return refreshApi;
    }

    private void saveTokenSafely(Token tmpToken) {
        try {
            saveToken(tmpToken);
        } catch (Exception e) {
            // Failures are logged and reported but not thrown, so doRefresh still returns the new
            // token even if it was not stored.
            QtLog.logInfo("保存时异常：" + e.getMessage());
            MobileAnalysisService analysisService = ServiceRouter.getService(MobileAnalysisService.class);
            analysisService.reportException(e);
        }
    }

    private class TokenRefresher {
        /**
         * Set by compareAndSet in refresh, and cleared by setResult or setError under the
         * refresher's monitor.
         */
        private AtomicBoolean refreshing = new AtomicBoolean(false);
        /**
         * Holds either the last Token or the last Exception, and awaitResult tells them apart with
         * instanceof. The value stays until the next refresh overwrites it.
         */
        AtomicReference result = new AtomicReference();

        protected Token doRefresh(String cause) throws Exception {
            //第1步：刷新Token
            QtLog.logWarn("container.tokenResult == null,refresh Token form Server.");
            // Reads the stored row for the old access and refresh tokens.
            Token tmpToken = findToken(tokenId);

            String oldAccessToken = tmpToken.accessToken;
            String authorization = "Bearer " + oldAccessToken;

            UserLoginTokenRefreshQ request = new UserLoginTokenRefreshQ(tmpToken.refreshToken);
            AppConfig instance = AppConfig.getInstance(AppContext.app);
            // The HTTP call runs synchronously on the calling thread. The old access token goes in
            // the Bearer header and the refresh token in the body.
            BaseRes<AuthToken> result1 = getRefreshApi()
                    .refreshToken(authorization, instance.userAgent, request).execute().body();
            int errorCode = result1.getCode();
            if (errorCode != 0) {
                //出现了异常
                APIServerException apiServerException = new APIServerException(result1.getCode(), result1.getMessage());

                // For these four codes, the stored token is read again before any event is posted.
                if (errorCode == -10105
                        || errorCode == -10103
                        || errorCode == -10104
                        || errorCode == -10102
                ) {
                    Token refreshAfterToken = findToken(tmpToken.id);
                    if (refreshAfterToken != null) {
                        if (refreshAfterToken.accessToken != null) {
                            // If the stored access token differs from the one just sent, the row
                            // changed while this request was in flight. In that case only a retry
                            // exception is thrown and no PageQuery is posted.
                            if (!refreshAfterToken.accessToken.equals(oldAccessToken)) {
                                APIServerException kickOutException = new APIServerException("The token that is currently used is not the latest token.Please Try Again.");
                                ServiceRouter.getService(MobileAnalysisService.class).reportException(kickOutException);
                                throw kickOutException;
                            }
                        }
                    }

                    //如果Token还是一样的情况下,直接发死亡通告
                    EventBusService busService = ServiceRouter.getService(EventBusService.class);
                    // This is the same PageQuery event AuthInterceptor posts for these codes,
                    // carrying the token id and the code.
                    busService.post(new PageQuery(tmpToken.id, errorCode));
                    MobileAnalysisService analysisService = ServiceRouter.getService(MobileAnalysisService.class);
                    analysisService.reportException(apiServerException);
                }
                // Every nonzero code ends here, and the exception reaches setError and then every
                // waiter.
                throw apiServerException;
            }
            AuthToken data = result1.getData();

            String refreshToken = data.getRefreshToken();
            // Both new tokens must be present. If either is empty the refresh fails and the stored
            // row stays unchanged, since nothing has been saved yet.
            if (TextUtils.isEmpty(refreshToken)) {
                throw new Exception("result1.refreshToken is empty");
            }

            String accessToken = data.getAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                throw new Exception("result1.accessToken is empty");
            }
            tmpToken.accessToken = data.getAccessToken();
            tmpToken.refreshToken = data.getRefreshToken();
            //第2步：校时
            scheduleRefresh(tmpToken);

            // The clock correction runs before this line, so the fallback expiry, used when exp
            // cannot be parsed, is computed from the corrected now().
            fillExpires(tmpToken);

            //第3步：保存数据库
            try {
                saveTokenSafely(tmpToken);
                QtLog.logWarn("refresh Token form server.End ,send ACK.");
                QtLog.logWarn("refresh Token form server and send ACK finish.save token finish.");
            } catch (Exception e) {
                QtLog.logInfo(e.getLocalizedMessage());
                MobileAnalysisService analysisService = ServiceRouter.getService(MobileAnalysisService.class);
                analysisService.reportException(e);

                saveTokenSafely(tmpToken);
            }

            // The returned token carries the new pair and expiry even if saving failed.
            return tmpToken;
        }

        public void refresh(String cause) throws Exception {
            // Only the caller that switches the flag from false to true runs doRefresh. Others
            // return at once and then wait in awaitResult.
            if (!refreshing.compareAndSet(false, true)) {
                QtLog.logWarn("Token refreshing.");
                return;
            }
            refreshing.set(true);
            try {
                // doRefresh runs on this caller's thread, so its network call blocks that thread.
                Token resultAck = this.doRefresh(cause);
                // The result is published before the flag is cleared, and awaitResult loops on the
                // flag, so a waiter leaves once it is false.
                setResult(resultAck);
            } catch (Exception e) {
                // Any failure, including the exceptions doRefresh throws, is stored for
                // awaitResult to rethrow.
                setError(e);
            }
        }

        private void scheduleRefresh(Token tmpToken) {
            try {
                // iat, the server's time when it issued the token, is in seconds and is multiplied
                // by 1000 to compare with now() in milliseconds. Parse failures are printed and
                // leave the clock as is.
                long millis = parseTimeFromJwt(tmpToken.accessToken, "iat");
                millis *= 1000; //秒转毫秒
                QtLog.logWarn("时间处理:" + millis);
                scheduleRefreshAt(context, millis);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        /**
         * 自动校时
         */
        private boolean scheduleRefreshAt(final Context context, final long time) {
            long targetTime = time;
            // now() already includes any earlier correction, so once the clock is within 1000 ms
            // of iat, no new offset is set.
            long systemCurrentTime = now();
            // Above 1000 ms the offset comes from NTP if available, otherwise it becomes the server
            // time minus system time. Example: iat 5,000,000 ms and now 4,000,000 ms differ by
            // 1,000,000 ms, which is over the limit.
            long absLeadTime = Math.abs(targetTime - systemCurrentTime);
            QtLog.logError("Lead time:" + absLeadTime);
            if (absLeadTime > 1000) {
                if (syncTimeFromNtp(context)) {
                    return true;
                }

                // The offset is measured against the raw system clock rather than now().
                LeadTimeClock.getInstance(context).setLeadTime(targetTime - System.currentTimeMillis());
                return true;
            }

            // The method returns false and changes nothing when the difference is 1000 ms or less.
            return false;
        }


        /**
         * 从NTP服务器获取网络时间,并将本地时间和网络时间进行校准
         */
        private boolean syncTimeFromNtp(Context context) {
            try {
                // Without an initialized TrueTime this returns false, and the caller falls back to
                // the server's iat time.
                if (!TrueTime.isInitialized()) {
                    QtLog.logWarn("TrueTime not initialize");
                    return false;
                }

                Date ntpDate = TrueTime.now();
                long ntpTime = ntpDate.getTime();
                QtLog.logWarn("ntpTime time:" + ntpTime);
                // A zero or negative NTP time, or any exception, also leads to false.
                if (ntpTime > 0) {
                    LeadTimeClock.getInstance(context).setLeadTime(ntpTime - System.currentTimeMillis());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        void setResult(Token token) {
            // The result is set before the flag is cleared and waiters are notified, so a woken
            // waiter always sees it.
            result.set(token);
            synchronized (this) {
                refreshing.set(false);
                notifyAll();
            }
        }

        void setError(Exception e) {
            result.set(e);
            synchronized (this) {
                refreshing.set(false);
                notifyAll();
            }
        }

        /**
         * Synchronized on the refresher so that wait() holds its monitor. The loop checks the flag
         * again after each wake-up; an interrupt is printed and the wait resumes.
         */
        synchronized Token awaitResult() throws Exception {
            while (refreshing.get()) {
                QtLog.logWarn("Wait token refresh end.");
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Object value = result.get();
            // An Exception stored by setError is rethrown to every waiter; otherwise the Token
            // from setResult is returned.
            if (value instanceof Exception) {
                throw (Exception) value;
            }
            return (Token) value;
        }
    }
}
