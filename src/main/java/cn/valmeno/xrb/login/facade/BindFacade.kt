/*
 * Adds phone-binding login on top of a LoginFacadeApi, passing every member it does not override
 * through to the wrapped facade. Callers set account before calling login. For WeChat binding they
 * also set the unionId and the flag. login then picks the request and returns a Flowable of the
 * result.
 */
package cn.valmeno.xrb.login.facade

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RxUtils
import cn.valmeno.xrb.login.service.api.LoginApi
import im.valmeno.xrb.http.user.UserLoginR
import im.valmeno.xrb.http.user.UserLoginWxPhoneQ
import io.reactivex.Flowable

class BindFacade(private val facade: LoginFacadeApi)
    : LoginFacadeApi by facade {

    companion object {}

    /**
     * Must be assigned before login; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var account: String

    val retryInterval = 60

    private var unionId: String? = null

    private var useWeChatBind = false
    /**
     * Created on first use from the HttpService that ServiceRouter finds.
     */
    private val loginApi by lazy {
        ServiceRouter.getService(HttpService::class.java).create(LoginApi::class.java)
    }

    fun setUnionId(unionId: String?) {
        this.unionId = unionId
    }

    fun setUseWeChatBind(useWeChatBind: Boolean) {
        this.useWeChatBind = useWeChatBind
    }

    // WeChat-bound accounts log in through the WeChat phone endpoint, others through the code login
    fun login(authCode: String): Flowable<UserLoginR> {
        return if (useWeChatBind) loginByWeChatPhone(authCode) else smsLogin(account, authCode)
    }

    private fun loginByWeChatPhone(authCode: String): Flowable<UserLoginR> {
        var deviceId = AppContext.getAppConfig(AppContext.app).deviceId
        QtLog.logError("deviceId:$deviceId")
        // unionId must already be set to a non-null value, or the !! throws. The request is
        // subscribed on the io scheduler, and each unwrapped result goes to saveLoginInfo before
        // RxUtils.applySchedulers is composed.
        return loginApi.loginWxPhone(UserLoginWxPhoneQ(account, authCode, deviceId, unionId!!))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).compose(RxUtils.unwrapFlowable()).doOnNext(io.reactivex.functions.Consumer<UserLoginR> {
                    saveLoginInfo(it)
                }).compose(RxUtils.applySchedulers())

    }
}
