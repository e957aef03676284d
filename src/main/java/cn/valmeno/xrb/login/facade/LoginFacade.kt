/*
 * Runs the app's login flows for a valmeNo auth code, an SMS code, WeChat and Feishu, and persists
 * each successful response through saveLoginInfo. The Flowable flows all work the same way: build
 * a request with the device id, subscribe on the IO scheduler, unwrap the response, save it in
 * doOnNext, then apply the shared schedulers. Feishu login instead runs a blocking call in the
 * background and reports its progress on a MutableDataListing. saveLoginInfo writes every store
 * and then posts an event built by the overridable buildLoginEvent.
 */
package cn.valmeno.xrb.login.facade

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import cn.valmeno.lib.open.login.QTAPIUtils
import cn.valmeno.xrb.base.sdk.entity.AccountParams
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.service.TokenService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RxUtils
import cn.valmeno.xrb.base.service.utils.avatar.AvatarGenerator
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.login.sdk.LoginService
import cn.valmeno.xrb.login.service.api.LoginApi
import cn.valmeno.xrb.login.service.model.local.LoginRecord
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.UserService

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.valmeno.ValmeNoLoginQ
import im.valmeno.xrb.http.user.UserLoginFeishuQ
import im.valmeno.xrb.http.user.UserLoginPhoneCodeQ
import im.valmeno.xrb.http.user.UserLoginPhoneQ
import im.valmeno.xrb.http.user.UserLoginR
import im.valmeno.xrb.http.user.UserLoginWxQ
import im.valmeno.xrb.http.user.model.UserSelfInfo

import io.reactivex.Flowable
import io.reactivex.functions.Consumer

import kotlin.math.abs

open class LoginFacade : BaseViewModel(), LoginFacadeApi {

    private val loginService by lazy { ServiceRouter.getService(LoginService::class.java) }

    /**
     * Public and created lazily from the HttpService on first access; OneKeyLoginFacade sends its
     * one-key request through this same instance.
     */
    val loginApi by lazy { ServiceRouter.getService(HttpService::class.java).create(LoginApi::class.java) }

    fun isQtInstalled(context: Context): Boolean {
        return QTAPIUtils.isInstalled(context)
    }

    fun isWxInstalled(): Boolean {
        return loginService.isWXAppInstalled()
    }

    fun sendAuthRequest() {
        loginService.sendAuthRequest()
    }

    /**
     * saveLoginInfo runs in doOnNext, so the record, tokens and event are written before the
     * subscriber receives the response. A failing request or unwrap skips saving, and an exception
     * thrown while saving reaches the subscriber as an error.
     */
    fun valmeNoLogin(authCode: String): Flowable<UserLoginR> {
        val deviceId = AppContext.getAppConfig(AppContext.app).getDeviceId()
        QtLog.logError("deviceId:$deviceId")
        return loginApi.loginValmeNo(ValmeNoLoginQ(authCode, deviceId))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .compose(RxUtils.unwrapFlowable())
            .doOnNext(Consumer<UserLoginR> {
                saveLoginInfo(it)
            })
            .compose(RxUtils.applySchedulers())
    }

    /**
     * Unlike the login calls, no subscribeOn is set here, so threading comes only from
     * RxUtils.applySchedulers, and nothing is stored on success.
     */
    fun requestSmsCode(account: String): Flowable<BaseRes<Any>> {
        return loginApi.loginPhoneCode(UserLoginPhoneCodeQ(account))
            .compose(RxUtils.applySchedulers())
    }

    override fun sendSmsCode(account: String): Flowable<BaseRes<Any>> = requestSmsCode(account)

    /**
     * True only when the package named by AppConfig.valmeNoPackageName is installed with version
     * code 61800 or higher; a null or empty name, a null package manager, an uninstalled package
     * or any lookup exception all give false.
     */
    fun isAppVersionValid(context: Context): Boolean {
        val pkgName = AppConfig.valmeNoPackageName
        if (pkgName.isNullOrEmpty()) {
            return false
        }
        val pm = context.packageManager
        if (pm != null) {
            try {
                val pinfo = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
                val versionName = pinfo.versionName
                // longVersionCode exists from API 28, but here it is read only above 28 and
                // narrowed to Int; API 28 and below fall back to the older Int versionCode.
                val versionCode = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    pinfo.longVersionCode.toInt()
                } else {
                    pinfo.versionCode
                }

                // For example, an installed version code of 61799 returns false here, while 61800
                // passes and reaches the final true.
                if (versionCode < 61800) {
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        } else {
            return false
        }
        return true
    }

    /**
     * The listing is returned at once, before any result exists, and callers observe its state and
     * data. LOADING is posted inside launch. On success, saveLoginInfo stores the login first,
     * then LOADED is posted, then the data.
     */
    fun feiShuLogin(feiShuCode: String): DataListing<UserLoginR> {
        val liveData = MutableDataListing<UserLoginR>()

        launch {
            liveData.state.postValue(State.LOADING)

            runInBackground {
                // Any throwable from reading the device id, the blocking request, a null body or a
                // null checkError result is posted as an error state. return@runInBackground then
                // skips saving, so data is never posted on failure.
                val data = try {
                    val deviceId = AppContext.getAppConfig(AppContext.app).getDeviceId()
                    val res = loginApi
                        .loginFeishu(UserLoginFeishuQ(feiShuCode, deviceId))
                        .execute()
                        .body() ?: throw DataException("getFeiShuAccessToken Response Body is null.")
                    res.checkError() ?: throw DataException("getFeiShuAccessToken Data is null.")
                } catch (throwable: Throwable) {
                    liveData.state.postValue(State.error(throwable))
                    return@runInBackground
                }
                saveLoginInfo(data)
                liveData.state.postValue(State.LOADED)
                liveData.data.postValue(data)
            }
        }
        return liveData
    }

    override fun smsLogin(account: String, authCode: String): Flowable<UserLoginR> {
        val deviceId = AppContext.getAppConfig(AppContext.app).getDeviceId()
        QtLog.logError("deviceId:$deviceId")
        return loginApi.loginPhone(UserLoginPhoneQ(account, authCode, deviceId))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .compose(RxUtils.unwrapFlowable())
            .doOnNext(Consumer<UserLoginR> {
                saveLoginInfo(it)
            })
            .compose(RxUtils.applySchedulers())
    }

    /**
     * Called from doOnNext in the Flowable flows and directly by feiShuLogin. Every field comes
     * from data.user. Because the event is posted last, a failure in any earlier store stops the
     * event from going out.
     */
    override fun saveLoginInfo(data: UserLoginR) {
        val loginData = data.user
        val loginRecord = LoginRecord().apply {
            accountId = loginData.id
            phone = loginData.phone
            banliAccount = loginData.banliNumber
            name = loginData.name
            avatar = loginData.avatar
            isLogout = false
            loginTime = System.currentTimeMillis()
        }
        val dbManager = ServiceRouter.getService(DBService::class.java).dbManager
        dbManager.saveOrUpdate(loginRecord)

        val accountId = loginData.id

        // 保存token;
        val tokenService = ServiceRouter.getService(accountId, TokenService::class.java)
        tokenService.setToken(data.accessToken, data.refreshToken)

        // 保存我的信息；
        ServiceRouter.getService(accountId, UserService::class.java).saveMyAccountInfo(loginData.toMyAccountDto())
        // 设置登录ID；
        ServiceRouter.getService(MobileAnalysisService::class.java).setUserId(accountId)

        // gmtCreate is compared with the current time in milliseconds, and a gap under 10000 in
        // either direction counts as a fresh registration. For example, an account created 4000 ms
        // ago is reported, but one created 15000 ms ago is not.
        if (abs(loginData.gmtCreate - System.currentTimeMillis()) < 10 * 1000) {
            // 注册上报
            val commonTrackService = ServiceRouter.getService(CommonTrackService::class.java)
            commonTrackService.trackRegisterKanban(loginData.gmtCreate)
        }

        // 登录成功
        ServiceRouter.getService(EventBusService::class.java).post(buildLoginEvent(accountId))
    }

    /**
     * Open so subclasses can change the posted event; OneKeyLoginFacade adds flag = true.
     */
    open fun buildLoginEvent(accountId: String) = AccountParams(accountId)

    fun weChatLogin(code: String, state: String): Flowable<UserLoginR> {
        val deviceId = AppContext.getAppConfig(AppContext.app).getDeviceId()
        QtLog.logError("deviceId:$deviceId")
        return loginApi.loginWx(UserLoginWxQ(code, state, deviceId))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .compose(RxUtils.unwrapFlowable())
            .doOnNext(Consumer<UserLoginR> {
                saveLoginInfo(it)
            })
            .compose(RxUtils.applySchedulers())
    }

    /**
     * Converts the server user into the stored account DTO. An empty avatar is replaced by one
     * generated from name and id, and lastUpdateTime is set to the moment of conversion.
     */
    private fun UserSelfInfo.toMyAccountDto(): MyAccountDTO {
        return MyAccountDTO(id).apply {
            accountId = this@toMyAccountDto.id
            name = this@toMyAccountDto.name
            banLiId = this@toMyAccountDto.banliNumber
            avatar = if (this@toMyAccountDto.avatar.isEmpty()) {
                AvatarGenerator.generateAvatar(this@toMyAccountDto.name, this@toMyAccountDto.id)
            } else {
                this@toMyAccountDto.avatar
            }
            mobile = this@toMyAccountDto.phone
            wxName = this@toMyAccountDto.wxName
            wxOpenId = this@toMyAccountDto.wxUnionId
            gmtCreate = this@toMyAccountDto.gmtCreate
            lastUpdateTime = System.currentTimeMillis()
            // Both id lists are copied into new StringList instances, so the DTO does not hold the
            // response's own list objects.
            starKanbanIds = StringList().also {
                it.addAll(this@toMyAccountDto.starKanbanIds)
            }
            gmtNoticeCount = this@toMyAccountDto.gmtNoticeCount
            unreadNoticeIds = StringList().also {
                it.addAll(this@toMyAccountDto.unreadNoticeIds)
            }
        }
    }
}
