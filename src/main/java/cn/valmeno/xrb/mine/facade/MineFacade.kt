/*
 * A view model for the personal screen that resolves user, pay, HTTP and download services through
 * ServiceRouter with the given token and wraps their calls for the UI. Pay info and the function
 * ticket are fetched inside launch and runInBackground, and each call returns a new LiveData or
 * DataListing that receives a value, null or an error state instead of throwing. loadAccount is an
 * RxJava chain that first emits the cached account and then replaces it with server data, keeping
 * the shared account field current. Each open method navigates to a page and then records a
 * tracking event for it.
 */
package cn.valmeno.xrb.mine.facade

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.api.TicketApi
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.FileUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.file.service.FileDownloadService
import cn.valmeno.xrb.file.service.task.FileDownload
import cn.valmeno.xrb.file.service.util.FileHelper
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.valmeno.xrb.mine.activity.MineFragmentRootActivity
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.PayLocalStatus
import cn.valmeno.xrb.user.sdk.PayService
import cn.valmeno.xrb.user.sdk.UserService

import com.alibaba.android.arouter.launcher.ARouter

import im.valmeno.xrb.http.user.UserFunctionTicketQ
import im.valmeno.xrb.http.user.UserPaySyncR

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class MineFacade(private val serviceToken: String) : BaseViewModel() {

    /**
     * Each service is looked up lazily with serviceToken on first use, so constructing the facade
     * performs no lookup.
     */
    private val userService by lazy {
        ServiceRouter.getService(serviceToken, UserService::class.java)
    }

    private val payService by lazy {
        ServiceRouter.getService(serviceToken, PayService::class.java)
    }

    private val webViewApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(TicketApi::class.java)
    }

    private val downloadService by lazy {
        ServiceRouter.getService(serviceToken, FileDownloadService::class.java)
    }

    /**
     * Shared by setAccount, loadAccount and refreshAccount; it stays null until one of them
     * supplies a value.
     */
    private var account: MyAccountDTO? = null

    /**
     * Each call builds a new LiveData, so observers must subscribe to the returned instance;
     * postValue is used because the result arrives off the main thread, and null means the fetch
     * failed.
     */
    fun obtainUserPayInfo(): LiveData<UserPaySyncR?> {
        return MutableLiveData<UserPaySyncR?>().apply {
            launch {
                runInBackground {
                    runCatching {
                        payService.obtainUserPayInfo()
                    }.onSuccess { result ->
                        postValue(result)
                    }.onFailure { throwable ->
                        postValue(null)
                        QtLog.logError("getUserPayInfo failed,error msg:${throwable.message} ")
                    }
                }
            }
        }
    }

    /**
     * Same contract as obtainUserPayInfo but calls payService.syncUserPayInfo; a failure posts
     * null and logs the message.
     */
    fun syncUserPayInfo(): LiveData<UserPaySyncR?> {
        return MutableLiveData<UserPaySyncR?>().apply {
            launch {
                runInBackground {
                    runCatching {
                        payService.syncUserPayInfo()
                    }.onSuccess { result ->
                        postValue(result)
                    }.onFailure { throwable ->
                        postValue(null)
                        QtLog.logError("getUserPayInfo failed,error msg:${throwable.message} ")
                    }
                }
            }
        }
    }

    fun openSettings(context: Context) {
        MineFragmentRootActivity.openSettingPage(context)
        ServiceRouter.getService(CommonTrackService::class.java)
            .trackEntranceOutKanban("设置")
    }

    fun setAccount(account: MyAccountDTO?) {
        this.account = account
    }

    fun getAccount(): MyAccountDTO? = account

    /** 从本地cache中获取用户信息. */
    fun refreshAccount(): MyAccountDTO? {
        val userInfo: MyAccountDTO? = userService.obtainMyAccountInfo()
        // Only the avatar is copied into the held account, and only when both it and the cached
        // value are non-null; the held object itself is not replaced, while the caller receives
        // the full cached value.
        userInfo?.let {
            account?.avatar = it.avatar
        }
        return userInfo
    }

    /**
     * Get unread notice count.
     *
     * @return int
     */
    fun getUnreadNoticeCount(): Int {
        // Returns 0 when there is no cached account, otherwise the number of unread notice ids.
        return userService.obtainMyAccountInfo()?.run {
            unreadNoticeIds.size
        } ?: 0
    }

    /**
     * The Observable does nothing until subscribed. It first emits the cached account, or a
     * MyAccountDTO("") placeholder when none is cached, and runs callback with it on the main
     * thread. It then fetches from the server on the io scheduler, stores the result in account
     * and emits it on the main thread. A null server answer ends the stream with
     * APIServerException.
     */
    fun loadAccount(callback: Consumer<MyAccountDTO>): Observable<MyAccountDTO> {
        return Observable
            .create<MyAccountDTO> { emitter ->
                val cacheUserInfo = userService.obtainMyAccountInfo()
                if (cacheUserInfo != null) {
                    // Only the cached path sets account here; the placeholder emitted below leaves
                    // it unchanged.
                    account = cacheUserInfo
                    emitter.onNext(cacheUserInfo)
                    emitter.onComplete()
                    return@create
                }
                // Pass a empty object to emitter
                emitter.onNext(MyAccountDTO(""))
                emitter.onComplete()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(callback)
            .observeOn(Schedulers.io())
            .map {
                userService.obtainSelfInfo()?.also {
                    account = it
                } ?: throw APIServerException("Failed to obtain user information from the server")
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun openAbout(context: Context) {
        MineFragmentRootActivity.openAboutPage(context)
        ServiceRouter.getService(CommonTrackService::class.java)
            .trackEntranceOutKanban("关于板栗看板")
    }

    fun openMyCard(context: Context) {
        ARouter.getInstance().build("/mine/myCard/index").navigation(context)
        ServiceRouter.getService(CommonTrackService::class.java)
            .trackEntranceOutKanban("我的卡片")
    }

    fun openNotify(context: Context) {
        ARouter.getInstance().build("/notify/home").navigation(context)
        ServiceRouter.getService(CommonTrackService::class.java)
            .trackEntranceOutKanban("通知")
    }

    fun openFeedback(context: Context) {
        MineFragmentRootActivity.openFeedbackPage(context)
        ServiceRouter.getService(CommonTrackService::class.java)
            .trackEntranceOutKanban("意见反馈")
    }

    fun openHelpCenter(context: Context) {
        // Site root: the API server address up to the character before "api"
        val path = AppConfig.apiServer
        // The apiServer value must contain "api" no earlier than index 1. For example, if "api"
        // starts at index 14 right after a '/', substring(0, 13) keeps characters 0 through 12,
        // dropping both the slash and "api", and the page URL becomes that root plus
        // "/help/index.html".
        val index = path.indexOf("api")
        val  mIndex = path.substring(0, index -1 )
        ARouter.getInstance().build("/mine/web/explorer/index")
            .withString("url", "$mIndex/help/index.html").navigation(context)
        ServiceRouter.getService(CommonTrackService::class.java)
            .trackEntranceOutKanban("帮助中心")
    }

    /**
     * A null pay info maps to NO_ACTIVE_LICENSE without calling payService.
     */
    fun resolvePayStatus(userPayInfo: UserPaySyncR?): PayLocalStatus {
        return userPayInfo?.run {
            payService.getPayLocalStatus(userPayInfo)
        } ?: PayLocalStatus.NO_ACTIVE_LICENSE
    }

    /**
     * The state goes to LOADING first, then either LOADED followed by the ticket in data, or an
     * error state carrying the thrown exception.
     */
    fun createTicket(): DataListing<String> {
        return MutableDataListing<String>().apply {
            launch {
                state.postValue(State.LOADING)
                runInBackground {
                    runCatching {
                        // The request runs synchronously inside the background block. A missing
                        // body raises APIServerException, and a null from checkError or a null
                        // ticket raises DataException; both are reported through state.
                        val baseRes = webViewApi.requestFunctionTicket(
                            UserFunctionTicketQ(60)
                        ).execute().body() ?: throw APIServerException("BaseRes is null.")
                        baseRes.checkError()?.ticket
                            ?: throw DataException("BaseRes UserFunctionTicket data is null.")
                    }.onSuccess { ticket ->
                        state.postValue(State.LOADED)
                        data.postValue(ticket)
                    }.onFailure { e ->
                        state.postValue(State.error(e))
                    }
                }
            }
        }
    }

    fun downloadGuideVideo(context: Context): FileDownload {
        val url = AppConfig.guideVideoAddress
        // The video is saved as guide_video.mp4 in the "guide" download directory, and the same
        // URL is passed as both of the first two arguments of createDownload.
        val file = FileUtils.buildSafePath("${FileHelper.getDownloadPath(context, "guide")}${File.separator}guide_video.mp4")
        return downloadService.createDownload(url, url, file)
    }

}
