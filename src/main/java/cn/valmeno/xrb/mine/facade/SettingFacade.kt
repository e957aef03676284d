/*
 * Backs a settings and profile screen: it loads the current account, changes nickname, "banli"
 * number and avatar, binds or unbinds WeChat, logs out and opens system screens. The profile and
 * WeChat calls return a DataListing right away; they post LOADING, do the network work through
 * runInBackground, then post LOADED with data or an error state. accountData is the shared holder
 * of the latest account; getMyInfo, the three updates and both WeChat calls all post into it. An
 * avatar change runs in order: fetch an upload signature, put the file to OSS, send the resulting
 * URL as the new avatar, then post an UpdateInfoEvent.
 */
package cn.valmeno.xrb.mine.facade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import cn.valmeno.xrb.base.sdk.entity.PageQuery
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.file.service.api.FileApi
import cn.valmeno.xrb.file.service.transfer.OssClientBuilder
import cn.valmeno.xrb.file.service.util.FileHelper
import cn.valmeno.xrb.login.sdk.LoginService
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.valmeno.xrb.mine.activity.LogoutActivity
import cn.valmeno.xrb.mine.activity.UpdatePhoneActivity
import cn.valmeno.xrb.mine.api.MineApi
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.UserService
import cn.valmeno.xrb.user.sdk.event.UpdateInfoEvent
import cn.valmeno.xrb.user.sdk.toMyAccountDTO

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest

import im.valmeno.xrb.http.file.FileUploadSignatureR
import im.valmeno.xrb.http.user.UserBindWxQ
import im.valmeno.xrb.http.user.UserLogoffQ
import im.valmeno.xrb.http.user.UserUnbindWxQ
import im.valmeno.xrb.http.user.UserUpdateInfoQ
import im.valmeno.xrb.http.user.model.UserSelfInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.net.URLEncoder

import app.base.router.lifecycle.core.LifecycleRouter

class SettingFacade(private val serviceToken: String) : BaseViewModel() {

    /**
     * Ignores modelClass and always builds a SettingFacade, so it must only be asked for that
     * type.
     */
    class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SettingFacade(serviceToken) as T
    }

    companion object {
        /**
         * Select the branch in applyInfoUpdate; the negative Setting_ values below are what goes
         * into the posted UpdateInfoEvent.
         */
        private const val Alter_Info_Name = 1
        private const val Alter_Info_Banli_Number = 2
        private const val Alter_Info_Avatar = 3

        private const val Setting_Name = -1
        private const val Setting_Banli_Number = -2
        private const val Setting_Avatar = -3
    }

    /**
     * Resolved on first use; this service and trackService are looked up without serviceToken, the
     * three below are scoped to it.
     */
    private val loginService: LoginService by lazy {
        ServiceRouter.getService(LoginService::class.java)
    }
    private val trackService: CommonTrackService by lazy {
        ServiceRouter.getService(CommonTrackService::class.java)
    }
    private val userService: UserService by lazy {
        ServiceRouter.getService(serviceToken, UserService::class.java)
    }
    private val mineApi: MineApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java)
            .create(MineApi::class.java)
    }
    private val fileApi: FileApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java)
            .create(FileApi::class.java)
    }

    /**
     * 获取当前用户信息
     */
    val accountData = MutableLiveData<MyAccountDTO>()

    /**
     * The returned LiveData always gets a value, null included, while accountData is only
     * overwritten by a non-null result, so a failed fetch keeps the last known account.
     */
    fun getMyInfo(): LiveData<MyAccountDTO?> {
        val data = MutableLiveData<MyAccountDTO?>()
        launch {
            val info = runInBackground {
                userService.obtainMyAccountInfo()
            }
            info?.let { dto ->
                accountData.postValue(dto)
            }
            data.postValue(info)
        }
        return data
    }

    /**
     * 退出登录
     */
    fun logOutAsync() = Observable.create<Boolean> { emitter ->
        try {
            // A server logout failure is swallowed, so the local sign-out steps below still run
            // and the observer always receives true.
            logOut2()
        } catch (e: Exception) {
            // do nothing
        }
        loginService.unregisterApp()
        ServiceRouter.getService(CommonTrackService::class.java).trackSignOut()
        ServiceRouter.getService(EventBusService::class.java)
            .post(PageQuery(serviceToken))
        emitter.onNext(true)
        emitter.onComplete()
    }.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    fun refreshLoginState() {
        loginService.sendAuthRequest()
    }

    /**
     * 应用级自检通知开关
     */
    fun openNotificationSettings(context: Activity) {
        // If the notification settings screen cannot be started, the catch falls back to the app
        // details screen; both use request code 1002, so the caller's onActivityResult sees the
        // same code either way.
        try {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
            } else {
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }
            context.startActivityForResult(intent, 1002)
        } catch (e: Exception) {
            e.printStackTrace()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            context.startActivityForResult(intent, 1002)
        }
    }

    fun openLogoutPage(context: Context) {
        LogoutActivity.launch(context)
    }

    fun openUpdatePhone(context: Context) {
        // Relies on accountData already holding an account, for example after getMyInfo; with no
        // account or a blank number the call does nothing.
        val mobile = accountData.value?.mobile ?: ""
        if (mobile.trim().isNotEmpty()) {
            UpdatePhoneActivity.launch(context, mobile)
        }
    }

    /**
     * 微信是否可以用吗
     */
    fun isWeChatInstalled() = loginService.isWXAppInstalled()

    /**
     * 更新头像。
     */
    fun updateAvatar(context: Context, path: String): DataListing<UserSelfInfo> {
        val live = MutableDataListing<UserSelfInfo>()
        launch {
            live.state.postValue(State.LOADING)
            // Upload and profile update share one runCatching, so a failed upload skips the update
            // and ends in the error state.
            runInBackground {
                runCatching {
                    // uploadFile returns null when OSS rejects the put, which is turned into an
                    // exception here.
                    val uri = uploadFile(context, path) ?: throw APIServerException("返回数据为空")
                    val q = UserUpdateInfoQ(avatar = uri)
                    userService.updateMineInfo(q) ?: throw APIServerException("返回数据为空")
                }.onSuccess {
                    applyInfoUpdate(Alter_Info_Avatar, it)
                    live.state.postValue(State.LOADED)
                    live.data.postValue(it)
                }.onFailure {
                    live.state.postValue(State.error(it))
                }
            }
        }
        return live
    }

    /**
     * 更新板栗号。
     */
    fun updateBanliNumber(banliNumber: String): DataListing<UserSelfInfo> {
        val live = MutableDataListing<UserSelfInfo>()
        launch {
            live.state.postValue(State.LOADING)
            runInBackground {
                val q = UserUpdateInfoQ(banliNumber = banliNumber)
                runCatching {
                    // A null reply from updateMineInfo is treated as a failure rather than as
                    // success with no data.
                    userService.updateMineInfo(q) ?: throw APIServerException("返回数据为空")
                }.onSuccess {
                    applyInfoUpdate(Alter_Info_Banli_Number, it)
                    live.state.postValue(State.LOADED)
                    live.data.postValue(it)
                }.onFailure {
                    live.state.postValue(State.error(it))
                }
            }
        }
        return live
    }

    /**
     * 更新昵称。
     */
    fun updateName(name: String): DataListing<UserSelfInfo> {
        val live = MutableDataListing<UserSelfInfo>()
        launch {
            live.state.postValue(State.LOADING)
            runInBackground {
                val q = UserUpdateInfoQ(name = name)
                runCatching {
                    userService.updateMineInfo(q) ?: throw APIServerException("返回数据为空")
                }.onSuccess {
                    applyInfoUpdate(Alter_Info_Name, it)
                    live.state.postValue(State.LOADED)
                    live.data.postValue(it)
                }.onFailure {
                    live.state.postValue(State.error(it))
                }
            }
        }
        return live
    }

    /**
     * 绑定微信。
     */
    fun excuteBindWeChat(code: String, wxState: String): DataListing<UserSelfInfo> {
        val live = MutableDataListing<UserSelfInfo>()
        launch {
            live.state.postValue(State.LOADING)
            runInBackground {
                runCatching {
                    // Two null checks: an empty HTTP body throws the outer DataException, and a
                    // body whose checkError gives null throws the inner one.
                    mineApi.bindWeChat2(UserBindWxQ(code, wxState)).execute().body()?.let {
                        it.checkError() ?: throw DataException("Data is null.")
                    } ?: throw DataException("Response Body is null.")
                }.onSuccess {
                    val dto = it.toMyAccountDTO()
                    accountData.postValue(dto)
                    // Unlike the profile updates, no UpdateInfoEvent is posted; the new account is
                    // only published to accountData and saved through userService.
                    userService.saveMyAccountInfo(dto)
                    live.state.postValue(State.LOADED)
                    live.data.postValue(it)
                }.onFailure {
                    live.state.postValue(State.error(it))
                }
            }
        }
        return live
    }

    /**
     * 解绑微信。
     */
    fun excuteUnBindWeChat(wxOpenId: String): DataListing<UserSelfInfo> {
        val live = MutableDataListing<UserSelfInfo>()
        launch {
            live.state.postValue(State.LOADING)
            runInBackground {
                runCatching {
                    mineApi.unbindWeChat2(UserUnbindWxQ(wxOpenId)).execute().body()?.let {
                        it.checkError() ?: throw DataException("Data is null.")
                    } ?: throw DataException("Response Body is null.")
                }.onSuccess {
                    val dto = it.toMyAccountDTO()
                    accountData.postValue(dto)
                    userService.saveMyAccountInfo(dto)
                    live.state.postValue(State.LOADED)
                    live.data.postValue(it)
                }.onFailure {
                    live.state.postValue(State.error(it))
                }
            }
        }
        return live
    }

    private fun logOut2() {
        // With no stored push token (kept where UmengManager saves it), no server call is made and
        // nothing is thrown.
        RemoteSPUtils.getSharedPreferences(AppContext.app, "device_push_token", 0).getString("push_token", null)?.let {
            // Runs synchronously on the calling thread; logOutAsync calls it on the IO scheduler.
            val res = mineApi.logOut(UserLogoffQ(it)).execute().body()
                ?: throw APIServerException("登出接口返回为空")
            // Only code 0 removes the lifecycle providers registered under serviceToken; any other
            // code throws with the server's code and message.
            if (0 == res.code) {
                QtLog.logWarn("用户登出成功")
                LifecycleRouter.getInstance().removeProviders(serviceToken)
            } else throw APIServerException(res.code, res.message)
        }
    }

    /**
     * 返回值为OSS的引用路径
     */
    @Throws(IOException::class)
    private fun uploadFile(context: Context, path: String): String? {
        // A missing signature cannot happen as a null here, since fetchUploadSignature throws
        // instead; null comes only from uploadToOss.
        val r = fetchUploadSignature(path) ?: return null
        return uploadToOss(context, path, r)
    }

    /**
     * 从服务端请求上传凭证
     */
    private fun fetchUploadSignature(path: String): FileUploadSignatureR {
        val imgFile = File(path)
        val fileName = imgFile.name
        // Takes everything after the first dot: "a.jpg" gives "jpg", "photo.v2.png" gives
        // "v2.png"; a name with no dot falls back to FileHelper's MIME type.
        val contentType = fileName.indexOf(".").run {
            if (-1 == this) FileHelper.getMimeType(path)
            else fileName.substring(this + 1)
        }
        val res = fileApi.getUploadSignature(
            fileName, contentType,
            imgFile.length(), null, null
        ).execute().body()
        // Code 0 with null data falls through to the final throw, the same as a null body; a
        // non-zero code throws with the whole response.
        if (null != res) {
            if (0 == res.code) {
                res.data?.let {
                    return it
                }
            } else throw APIServerException(res)
        }
        throw APIServerException("获取文件上传凭证，响应为空。")
    }

    /**
     * 上传oss
     */
    private fun uploadToOss(
        context: Context,
        path: String,
        r: FileUploadSignatureR
    ): String? {
        // The stored object's content type comes from FileHelper, not from the extension string
        // sent when asking for the signature.
        val contentType = FileHelper.getMimeType(path)
        val fileName = File(path).name
        val bucket = r.bucket
        val key = r.key
        val baseUrl = r.baseUrl
        val ossClient = this.createOssClient(context, r)

        // Bucket, key and credentials all come from the signature response, so the object lands
        // where the server chose.
        val put = PutObjectRequest(bucket, key, path)
        put.metadata = buildAvatarMetadata(fileName, contentType)

        return try {
            ossClient.putObject(put)
            // Joins without doubling the slash: baseUrl "base/" or "base" with key "k.jpg" both
            // give "base/k.jpg".
            if (baseUrl.endsWith("/")) "$baseUrl$key"
            else "$baseUrl/$key"
        } catch (x: ClientException) {
            x.printStackTrace()
            null
        } catch (x: ServiceException) {
            x.printStackTrace()
            null
        }
    }

    /**
     * The temporary key, secret and security token from the signature are the only credentials
     * used; nothing here caches the client, so every upload builds a new one.
     */
    private fun createOssClient(context: Context, r: FileUploadSignatureR): OSSClient {
        val builder = OssClientBuilder(context)
        builder.setAccessKeyId(r.accessKeyId)
        builder.setAccessKeySecret(r.accessKeySecret)
        builder.setContext(context)
        builder.setEndpoint(r.endpoint)
        builder.setSecurityToken(r.securityToken)
        return builder.build()
    }

    private fun buildAvatarMetadata(fileName: String, contentType: String): ObjectMetadata {
        val metadata = ObjectMetadata()
        // Uses the RFC 5987 filename* form; URLEncoder turns spaces into "+", so they are swapped
        // for "%20": "my photo.jpg" becomes "my%20photo.jpg".
        metadata.contentDisposition = "attachment;filename*=UTF-8''" +
                URLEncoder.encode(fileName).replace("+", "%20")
        metadata.contentType = contentType
        // 2592000 seconds is 30 days of caching.
        metadata.cacheControl = "max-age=2592000"
        return metadata
    }

    /**
     * 更新信息之后，继续更新本地内存的账户信息
     * 触发更新账户信息的事件
     */
    private fun applyInfoUpdate(type: Int, info: UserSelfInfo) {
        // The when yields the event for a known type or null, and the trailing let posts only a
        // non-null event, so an unknown type changes nothing.
        when (type) {
            Alter_Info_Name -> {
                val value = info.name
                // Tracks the new value's length as text, so the name "Tom" is reported as "3".
                trackService.trackUpdateProfile("昵称", value.length.toString())
                accountData.postValue(info.toMyAccountDTO())
                // The event carries a MyAccountDTO with only the changed field set, besides
                // serviceToken.
                UpdateInfoEvent(Setting_Name, MyAccountDTO(serviceToken, name = value))
            }
            Alter_Info_Banli_Number -> {
                val value = info.banliNumber
                trackService.trackUpdateProfile("板栗号", value.length.toString())
                accountData.postValue(info.toMyAccountDTO())
                UpdateInfoEvent(Setting_Banli_Number, MyAccountDTO(serviceToken, banLiId = value))
            }
            Alter_Info_Avatar -> {
                trackService.trackSetAvatar()
                val value = info.avatar
                accountData.postValue(info.toMyAccountDTO())
                UpdateInfoEvent(Setting_Avatar, MyAccountDTO(serviceToken, avatar = value))
            }
            else -> null
        }?.let {
            // Posted on the bus scoped to serviceToken, unlike the global bus used at logout.
            ServiceRouter.getService(serviceToken, EventBusService::class.java)
                .post(it)
        }
    }
}
