/*
 * Performs one-key login from a VerifyResult: its tokens and operator, with the device id, go to
 * loginMob. The response is saved through the inherited saveLoginInfo, and the login event is
 * marked with flag = true.
 */
package cn.valmeno.xrb.login.facade

import cn.valmeno.xrb.base.sdk.entity.AccountParams
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.utils.RxUtils

import com.mob.secverify.datatype.VerifyResult

import im.valmeno.xrb.http.user.UserLoginMobQ
import im.valmeno.xrb.http.user.UserLoginR

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class OneKeyLoginFacade : LoginFacade() {

    companion object {

        /**
         * Held in the companion, so all instances share it until resetLoginState or
         * setCachedLoginArg replaces it.
         */
        private var cachedLoginArg: String? = null

        fun setLoginSource(loginSource: String) {
            // The login source is not kept.
        }

        fun resetLoginState() {
            // setLoginSource keeps nothing, so clearing the cached argument is the only effect of
            // this reset.
            setLoginSource("login")
            setCachedLoginArg(null)
        }

        fun getCachedLoginArg(): String? {
            return cachedLoginArg
        }

        fun setCachedLoginArg(cachedLoginArg: String?) {
            this.cachedLoginArg = cachedLoginArg
        }
    }

    /**
     * loginSource travels in the wxCode field. Saving runs on the IO scheduler through observeOn,
     * and the subscriber is then switched to the main thread instead of using applySchedulers.
     */
    fun oneKeyLogin(verifyResult: VerifyResult, loginSource: String?): Flowable<UserLoginR> = loginApi.loginMob(
        UserLoginMobQ(
            token = verifyResult.token,
            opToken = verifyResult.opToken,
            operator = verifyResult.operator,
            deviceId = AppContext.getAppConfig(AppContext.app).getDeviceId(),
            wxCode = loginSource
        )
    )
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .compose(RxUtils.unwrapFlowable())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .doOnNext(Consumer<UserLoginR> {
            saveLoginInfo(it)
        })
        .observeOn(AndroidSchedulers.mainThread())

    override fun buildLoginEvent(accountId: String) = AccountParams(accountId, flag = true)

    /**
     * Keeps the text before the character that precedes the first "api" and appends urlSuffix. For
     * "ab.api.cd", indexOf is 3, so substring(0, 2) gives "ab".
     */
    fun buildApiUrl(urlSuffix: String): String {
        val ss = AppConfig.apiServer
        return "${ss.substring(0, ss.indexOf("api") - 1)}$urlSuffix"
    }
}
