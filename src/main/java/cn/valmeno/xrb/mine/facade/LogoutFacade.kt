/*
 * Drives account deletion. The flow runs in this order: request an SMS code, check whether boards
 * remain, and build the reason list. deleteAccount then sends the code and trackingId. On a
 * success code it posts a PageQuery event, tracks the account's age, drops both databases and
 * removes the providers registered under serviceToken. The services are resolved lazily, and
 * trackingId is kept in the companion object, so every instance shares it.
 */
package cn.valmeno.xrb.mine.facade

import cn.valmeno.xrb.base.sdk.entity.PageQuery
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.DateUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RxUtils
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.login.sdk.LoginService
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.valmeno.xrb.mine.api.MineApi
import cn.valmeno.xrb.mine.model.LogoutReasonVO
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.UserService

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.user.UserDeleteQ

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import app.base.router.lifecycle.core.LifecycleRouter

/**
 * 注销账号
 */
class LogoutFacade(private val serviceToken: String) {

    /**
     * 获取读取短信验证码的倒计时时长
     */
    val countdownSeconds = 60

    /**
     * The reason the user chose for leaving.
     */
    var reason = ""

    /** The account's phone number, which the deletion code is sent to. */
    var phoneNumber = ""

    private val boardService by lazy {
        ServiceRouter.getService(serviceToken, BoardService::class.java)
    }
    private val mineApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(MineApi::class.java)
    }
    private val loginService by lazy {
        ServiceRouter.getService(LoginService::class.java)
    }
    private val userService by lazy {
        ServiceRouter.getService(serviceToken, UserService::class.java)
    }

    /**
     * Resolved under serviceToken, while localDbService below is the instance resolved without a
     * token, so deletion clears two separate databases.
     */
    private val dbService by lazy {
        ServiceRouter.getService(serviceToken, DBService::class.java)
    }
    private val localDbService by lazy {
        ServiceRouter.getService(DBService::class.java)
    }


    companion object {


        /**
         * Shared by all LogoutFacade instances; it must be set before deleteAccount or tracking
         * for those calls to carry an id.
         */
        private var trackingId = ""

        fun setTrackingId(id: String) {
            this.trackingId = id
        }


    }


    //统计账号年龄
    private fun trackAccountAge() {
        // When no account info is available, age is counted from a fixed default creation time.
        val accountInfo = getAccountInfo()
        val elapsed = DateUtil.getDaysElapsed(
            accountInfo?.gmtCreate ?: DateUtils.parseDefaultTime("2019-12-20 00:00:00")
        )
        ServiceRouter.getService(CommonTrackService::class.java).trackCancelSuccess(trackingId, elapsed)
    }

    /**
     * 获取短信验证码
     */
    fun obtainDeleteSmsCode(): Flowable<BaseRes<Any>> =
        mineApi.obtainUserDeleteSmsCode().compose(RxUtils.applySchedulers())

    fun requestDeleteSmsCode(): Flowable<BaseRes<Any>> {
        return obtainDeleteSmsCode()
    }

    /**
     * 判断我的白板是否为空
     */
    fun isBoardEmpty(): Boolean {
        // A null board list counts as empty. An exception returns false, so a failed lookup is
        // treated as boards still existing.
        return try {
            val list = boardService.getBoards()
            list?.isEmpty() ?: true
        } catch (e: Exception) {
            QtLog.logError("error msg is ${e.localizedMessage}")
            false
        }
    }

    /**
     * 获取用户的账号信息
     */
    fun getAccountInfo(): MyAccountDTO? = userService.obtainMyAccountInfo()

    /**
     * 生成用户登出原因列表
     */
    fun buildReasonList(reasons: Array<String>): MutableList<LogoutReasonVO> {
        val list = mutableListOf<LogoutReasonVO>()
        var i = 0
        // The index of the last element. For ["a","b","c"] it is 2, so only "c" gets the -2 value.
        // An empty array yields an empty list.
        val size = reasons.size - 1
        for (reason in reasons) {
            val vo = if (i == size) {
                LogoutReasonVO(reason, -2)
            } else {
                LogoutReasonVO(reason)
            }
            list.add(vo)
            i++
        }
        return list
    }

    /**
     * 账号注销
     */
    fun deleteAccount(authCode: String): Flowable<BaseRes<Any>> {
        // The first doOnNext turns any code other than 0 or 200 into an APIServerException error.
        // Cleanup therefore runs only on success, on the main thread because of the observeOn
        // before it.
        val q = UserDeleteQ(authCode, trackingId)
        return mineApi.userDelete(q)
            .doOnNext { if (it.code != 0 && it.code != 200) throw APIServerException(it.code, it.message) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Consumer<BaseRes<Any>> { response ->
                if (response.code == 200 || response.code == 0) {
                    //发送通知
                    ServiceRouter.getService(EventBusService::class.java)
                        .post(PageQuery(serviceToken, loaded = true))
                    //统计账号天数
                    trackAccountAge()
                    //清空服务内数据库
                    dbService.dbManager.dropDb()
                    // Providers are removed only after the token-scoped dbService has been used to
                    // drop its database.
                    localDbService.dbManager.dropDb()
                    //移除当前账号的服务
                    LifecycleRouter.getInstance().removeProviders(serviceToken)
                }
            }).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 设置事件确认情况
     * @param isConfirmCancel true 确认注销 false 返回
     */
    fun setTrackingConfirmed(isConfirmCancel: Boolean) {
        // Reports whether the user confirmed or backed out, under the shared trackingId.
        ServiceRouter.getService(CommonTrackService::class.java).trackConfirmCancel(trackingId, isConfirmCancel)
    }
}
