/*
 * Runs the phone-number change flow: it reads the current number from the stored account, requests
 * an SMS code for the new number, then submits that number with the code. The HTTP API and user
 * service are looked up lazily through ServiceRouter with the token given to the constructor. The
 * companion fields are shared by every instance, and newPhoneNumber is only set by requestSmsCode.
 * After a successful update, the stored account gets the new mobile, is saved, and an
 * UpdateInfoEvent is posted.
 */
package cn.valmeno.xrb.mine.facade

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.RxUtils
import cn.valmeno.xrb.base.ui.BaseFacade
import cn.valmeno.xrb.mine.api.MineApi
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.UserService
import cn.valmeno.xrb.user.sdk.event.UpdateInfoEvent

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.user.UserUpdatePhoneCodeQ
import im.valmeno.xrb.http.user.UserUpdatePhoneQ

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

/**
 * 更换手机号的facade
 */
class UpdatePhoneFacade(private val serviceToken: String) : BaseFacade() {

    private val mineApi: MineApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(MineApi::class.java)
    }

    private val userService: UserService by lazy {
        ServiceRouter.getService(serviceToken, UserService::class.java)
    }

    companion object {
        var currentPhoneNumber: String? = null
        lateinit var newPhoneNumber: String
    }

    fun loadCurrentPhoneNumber(): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> { emitter ->
            val account = userService.obtainMyAccountInfo()
            if (account != null) {
                // A stored account always replaces the cached number; the cache is used only when
                // no account is stored.
                currentPhoneNumber = account.mobile
            } else if (currentPhoneNumber.isNullOrEmpty()) {
                // With no local account info and no cached number, this error ends the stream
                // and no number is emitted.
                throw DataException(-100, "当前登录账号的个人信息为空")
            }
            emitter.onNext(currentPhoneNumber!!)
            emitter.onComplete()
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }
    /**
     * 请求验证码
     */
    fun requestSmsCode(account: String): Flowable<BaseRes<Any>> {
        // The number is stored when the Flowable is built, before the server has answered.
        newPhoneNumber = account
        return mineApi.sendUpdatePhoneSmsCode(
                UserUpdatePhoneCodeQ(account)
        ).compose(RxUtils.applySchedulers())
    }

    /**
     * 重新请求验证码
     */
    fun resendSmsCode(account: String): Flowable<BaseRes<Any>> {
        // Resending builds the same request again and overwrites newPhoneNumber once more.
        return requestSmsCode(account)
    }

    /**
     * 更换手机号
     */
    fun updatePhone2(account: String, authCode: String): Flowable<MyAccountDTO> {
        return mineApi.updatePhone(
                UserUpdatePhoneQ(account, authCode)
        ).compose(RxUtils.applySchedulers()).map {
            // Only codes 0 and 200 count as success; any other code ends the stream with the
            // server's code and message.
            if (it.code != 0 && it.code != 200) throw APIServerException(it.code, it.message)
            currentPhoneNumber = account
            // The map emits the account returned by apply, after its mobile has been replaced and
            // saved.
            userService.obtainMyAccountInfo()?.apply {
                mobile = account
                userService.saveMyAccountInfo(this)
                val event = UpdateInfoEvent(-4, this)
                ServiceRouter.getService(serviceToken, EventBusService::class.java).post(event)
            }
        }
    }

}
