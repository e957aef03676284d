/*
 * Loads the signed-in account for one service token and changes its avatar, feeding results to the
 * UI through LiveData, an RxJava Observable and a DataListing. Account reads go to UserService,
 * and the result is kept in myAccountDTO and accountLiveData. An avatar change runs in a fixed
 * order. It requests an upload signature from FileApi, puts the file to OSS with those credentials
 * and sends the resulting URL to UserService as an update; applyUserInfoUpdate then tracks the
 * change, republishes the account and posts an UpdateInfoEvent. A failure anywhere in that chain
 * ends as an error state on the returned listing.
 */
package cn.valmeno.xrb.mine.facade

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.file.service.api.FileApi
import cn.valmeno.xrb.file.service.transfer.OssClientBuilder
import cn.valmeno.xrb.file.service.util.FileHelper
import cn.valmeno.xrb.ma.sdk.CommonTrackService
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
import im.valmeno.xrb.http.user.UserUpdateInfoQ
import im.valmeno.xrb.http.user.model.UserSelfInfo

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URLEncoder

class UserInfoFacade(private val serviceToken: String) : BaseViewModel() {
    /**
     * Set only by getInfomation (on a non-null result) and loadMyAccount; reading it before either
     * has succeeded throws UninitializedPropertyAccessException.
     */
    lateinit var myAccountDTO: MyAccountDTO
    /**
     * Services are resolved lazily on first use through the constructor's token; the tracking
     * service is looked up without it.
     */
    private val userService by lazy { ServiceRouter.getService(serviceToken, UserService::class.java) }
    private val trackService by lazy { ServiceRouter.getService(CommonTrackService::class.java) }
    private val fileApi by lazy {
        ServiceRouter.getService(
            serviceToken,
            HttpService::class.java
        ).create(FileApi::class.java)
    }

    private val editorUserInfoFacade by lazy {
        EditorUserInfoFacade(serviceToken).apply { type = 3 }
    }
    /**
     * Receives the full account after each successful read and after each applied update, so
     * observers see every change whichever method caused it.
     */
    val accountLiveData = MutableLiveData<MyAccountDTO>()

    /**
     * Calls the service directly on the caller's thread and returns null when the service has no
     * account.
     */
    fun requestMyAccountInfo(): MyAccountDTO? {
        return userService.obtainMyAccountInfo()
    }
    /**
     * Returns a fresh LiveData per call. The stored field and accountLiveData change only on a
     * non-null result, while the returned LiveData gets the value even when it is null.
     */
    fun getInfomation(): LiveData<MyAccountDTO> {
        val data = MutableLiveData<MyAccountDTO>()
        launch {
            val userSelfInfo = runInBackground { userService.obtainMyAccountInfo() }
            userSelfInfo?.let {
                myAccountDTO = it
                accountLiveData.postValue(it)
            }
            data.postValue(userSelfInfo)
        }
        return data
    }

    /**
     * Cold, so each subscription repeats the request on the io scheduler and delivers on the main
     * thread. A null account throws DataException inside the create block, which RxJava turns into
     * onError, so onComplete is reached only after onNext.
     */
    fun loadMyAccount(): Observable<MyAccountDTO> {
        return Observable.create(ObservableOnSubscribe<MyAccountDTO> {
            requestMyAccountInfo()?.apply {
                myAccountDTO = this
                it.onNext(this)
            } ?: throw DataException("Failed to obtain user personal information.")
            it.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * State goes to LOADING, then to LOADED with the updated info or to error with the throwable.
     * Type 3 selects the avatar field both in the request and in applyUserInfoUpdate.
     */
    fun updateAvatar1(context: Context, path: String): DataListing<UserSelfInfo> {
        val listing = MutableDataListing<UserSelfInfo>()
        launch {
            listing.state.postValue(State.LOADING)
            runInBackground {
                runCatching {
                    // uploadFile yields null when the OSS put fails, which becomes an
                    // APIServerException here; exceptions from the signature request are caught by
                    // runCatching the same way.
                    val oss = uploadFile(context, path) ?: throw APIServerException("返回数据为空")
                    val q = createUpdateRequest(3, oss)
                    userService.updateMineInfo(q) ?: throw APIServerException("返回数据为空")
                }.onSuccess {
                    // Runs only when the server returned updated info, so tracking, the event and
                    // accountLiveData carry the server's avatar value rather than the local path.
                    applyUserInfoUpdate(3, it)
                    listing.state.postValue(State.LOADED)
                    listing.data.postValue(it)
                }.onFailure { listing.state.postValue(State.error(it)) }
            }
        }
        return listing
    }
    /**
     * Type must be 1, 2 or 3, matching createUpdateRequest; any other value does nothing. Each
     * case tracks the change, posts the full account to accountLiveData and posts an event whose
     * MyAccountDTO carries only the changed field, tagged with that field's constant.
     */
    private fun applyUserInfoUpdate(type: Int, it: UserSelfInfo) {
        when (type) {
            1 -> {
                val name = it.name
                // Only the length is tracked, as text: a three-character name is sent as "3".
                trackService.trackUpdateProfile("昵称", name.length.toString())
                UpdateInfoEvent(MINE_INFO_UPDATE_NAME_TAG, MyAccountDTO(serviceToken, name = name)).let { event ->
                    accountLiveData.postValue(it.toMyAccountDTO())
                    ServiceRouter.getService(serviceToken, EventBusService::class.java).post(event)
                }
            }
            2 -> {
                val banliNumber = it.banliNumber
                trackService.trackUpdateProfile("板栗号", banliNumber.length.toString())
                UpdateInfoEvent(MINE_INFO_UPDATE_BAN_LI_TAG, MyAccountDTO(serviceToken, banLiId = banliNumber)).let { event ->
                    accountLiveData.postValue(it.toMyAccountDTO())
                    ServiceRouter.getService(serviceToken, EventBusService::class.java).post(event)
                }
            }
            3 -> {
                trackService.trackSetAvatar()
                val avatar = it.avatar
                UpdateInfoEvent(MINE_INFO_UPDATE_AVATAR_TAG, MyAccountDTO(serviceToken, avatar = avatar)).let { event ->
                    accountLiveData.postValue(it.toMyAccountDTO())
                    ServiceRouter.getService(serviceToken, EventBusService::class.java).post(event)
                }
            }
        }
    }
    /**
     *  更新个人信息用
     */
    private fun uploadFile(context: Context, filePath: String): String? {
        // Returns null only when the OSS put fails; signature errors surface as thrown exceptions
        // instead.
        val signatureR = requestUploadSignature(filePath)
        return signatureR?.let {
            uploadToOss(context, filePath, it)
        }
    }

    /**
     *  上传oss文件签名
     */
    private fun requestUploadSignature(filePath: String): FileUploadSignatureR? {
        val file = File(filePath)
        val fileName = file.name
        val ext = if (fileName.contains(".")) {
            // Takes everything after the last dot, so "a.b.png" gives "png"; a name with no dot
            // sends the MIME type instead.
            fileName.substring(fileName.lastIndexOf(".") + 1)
        } else {
            FileHelper.getMimeType(filePath)
        }
        // Blocking call. A body with a non-zero code is rejected with its whole response, and a
        // zero code with data returns that data at once.
        fileApi.getUploadSignature(fileName, ext, file.length(), null, null).execute().body()?.apply {
            if (this.code != 0) throw APIServerException(this)
            this.data?.let { return it }
        }
        // Reached when the body or its data is null, so this method never returns null despite its
        // declared type.
        throw APIServerException("获取文件上传凭证，响应为空。")
    }

    /**
     * Bucket, key, base URL and credentials all come from the signature response, and the OSS
     * request reads the file from the path.
     */
    private fun uploadToOss(context: Context, filePath: String, it: FileUploadSignatureR): String? {
        val mimeType = FileHelper.getMimeType(filePath)
        val file = File(filePath)
        val fileName = file.name

        val bucket = it.bucket
        val fileKey = it.key
        val ossOrigin = it.baseUrl
        val ossClient = createOssClient(context, it)
        val putObjectRequest = PutObjectRequest(bucket, fileKey, filePath)
        putObjectRequest.metadata = buildObjectMetadata(fileName, mimeType)
        try {
            ossClient.putObject(putObjectRequest)
            // Joins base URL and key with exactly one slash: base "b/" or "b" with key "k" both
            // give "b/k".
            return if (ossOrigin.endsWith("/")) ossOrigin + fileKey else "$ossOrigin/$fileKey"
        } catch (e: ClientException) {
            e.printStackTrace()
        } catch (e: ServiceException) {
            e.printStackTrace()
        }
        // Client and service failures are printed and turned into null rather than thrown.
        return null
    }

    private fun buildObjectMetadata(fileName: String, mimeType: String): ObjectMetadata {
        val metadata = ObjectMetadata()
        // URLEncoder writes spaces as "+", but the RFC 5987 filename* form uses only
        // percent-encoding, so they become "%20": "my pic.png" is sent as "my%20pic.png".
        metadata.contentDisposition = "attachment;filename*=UTF-8''${URLEncoder.encode(fileName).replace("+", "%20")}"
        metadata.contentType = mimeType
        // Thirty days in seconds: 30 × 24 × 60 × 60 = 2592000.
        metadata.cacheControl = "max-age=" + 30 * 24 * 60 * 60
        return metadata
    }

    /**
     * Built from the temporary key pair and security token in each signature, so every upload gets
     * its own client.
     */
    private fun createOssClient(context: Context, it: FileUploadSignatureR): OSSClient {
        return OssClientBuilder(context)
            .setAccessKeyId(it.accessKeyId)
            .setAccessKeySecret(it.accessKeySecret)
            .setContext(context)
            .setEndpoint(it.endpoint)
            .setSecurityToken(it.securityToken)
            .build()
    }

    /**
     *  1: 昵称, 2: 板栗号, 3: 头像
     */
    private fun createUpdateRequest(type: Int, name: String) = when (type) {
        1 -> UserUpdateInfoQ(name = name)
        2 -> UserUpdateInfoQ(banliNumber = name)
        3 -> UserUpdateInfoQ(avatar = name)
        else -> UserUpdateInfoQ()
    }

    /**
     * Ignores modelClass and always builds a UserInfoFacade for the stored token.
     */
    class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return UserInfoFacade(serviceToken) as T
        }

    }

    /**
     * Negative tags passed to UpdateInfoEvent, one for each case of applyUserInfoUpdate.
     */
    companion object {
        private const val MINE_INFO_UPDATE_NAME_TAG = -1
        private const val MINE_INFO_UPDATE_BAN_LI_TAG = -2
        private const val MINE_INFO_UPDATE_AVATAR_TAG = -3
    }

}
