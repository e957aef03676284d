/*
 * Answers whether paid features are usable for the account named by the service token, using pay
 * info cached as JSON in a per-token file. init(token) must run first, because serviceToken names
 * the cache file and also finds the HTTP service that lazily builds userApi. obtainUserPayInfo
 * reads the file and, if that yields nothing, calls syncUserPayInfo, which fetches the info,
 * rewrites the file and returns it. getPayLocalStatus and functionPromise turn that data into a
 * license state and a feature check, and isFeatureAvailable combines both.
 */
package cn.valmeno.xrb.user.service

import android.content.Context
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.FileUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.user.sdk.PayLocalStatus
import cn.valmeno.xrb.user.sdk.PayService
import cn.valmeno.xrb.user.service.api.UserApi
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token
import im.valmeno.xrb.JsonHelper
import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.http.user.UserPaySyncR
import java.io.File
import java.util.Calendar

@Route(path = "/user/pay/service/index")
class PayServiceImpl : PayService {

    private lateinit var serviceToken: String

    private val userApi: UserApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(UserApi::class.java)
    }

    /**
     * A promise list holding the ALL_ADVANCED key grants every feature; otherwise the exact
     * feature key must be listed.
     */
    override fun functionPromise(promises: List<String>, payFeatures: PayFeatures): Boolean = if (promises.contains(PayFeatures.ALL_ADVANCED.key)) {
        true
    } else {
        promises.contains(payFeatures.key)
    }

    /**
     * Only status "valid" can give a valid state; expireTime is in seconds, so 1700000000 becomes
     * 1700000000000 ms before both times are cut to local midnight, making the comparison by
     * calendar day, so a license ending any time today still counts as not expired.
     */
    override fun getPayLocalStatus(payInfo: UserPaySyncR): PayLocalStatus = if (payInfo.status == "valid") {
        val endTime = Calendar.getInstance().apply {
            timeInMillis = payInfo.expireTime * 1000
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        if (endTime >= today) {
            PayLocalStatus.VALID_NO_EXPIRE
        } else {
            PayLocalStatus.VALID_EXPIRE
        }
    } else {
        PayLocalStatus.NO_ACTIVE_LICENSE
    }

    override fun init(token: Token) {
        this.serviceToken = token.toStringToken()
    }

    override fun init(context: Context) {
    }

    override fun isFeatureAvailable(payFeatures: PayFeatures): Boolean {
        var result = false
        // A read, decode or network failure is swallowed here and yields false.
        val payInfo = runCatching { obtainUserPayInfo() }.getOrNull()
        if (payInfo != null) {
            result = when (getPayLocalStatus(payInfo)) {
                PayLocalStatus.NO_ACTIVE_LICENSE -> false
                PayLocalStatus.VALID_NO_EXPIRE -> {
                    // Even a valid license grants nothing when the plan or its promise list is
                    // null.
                    val promise = payInfo.plan?.promise
                    if (promise != null) functionPromise(promise, payFeatures) else false
                }
                PayLocalStatus.VALID_EXPIRE -> false
            }
        }
        return result
    }

    override fun obtainUserPayInfo(): UserPaySyncR {
        val ctx = AppContext.app
        val file = File(FileUtils.getPayInfoPath(ctx, serviceToken), "$serviceToken.txt")
        var payInfo: UserPaySyncR? = null
        // A missing file or a null read result falls through to a server sync.
        if (file.exists()) {
            FileUtils.readTextFile(file)?.let {
                payInfo = JsonHelper.decode(UserPaySyncR.serializer(), it)
            }
        }
        return payInfo ?: syncUserPayInfo()
    }

    override fun syncUserPayInfo(): UserPaySyncR {
        // execute() runs the request synchronously, blocking the calling thread.
        val res = userApi.obtainUserPayInfo().execute()
        val r = res.body()
        if (r != null) {
            // Only non-null data is written to the cache; a null body or null data throws
            // DataException and leaves the file untouched.
            val data = r.checkError()
            if (data != null) {
                val json = JsonHelper.encode(UserPaySyncR.serializer(), data)
                val ctx = AppContext.app
                FileUtils.writeStringToFile(json, FileUtils.getPayInfoPath(ctx, serviceToken), "$serviceToken.txt")
                return data
            }
            throw DataException("Data is null.")
        }
        throw DataException("Response Body is null.")
    }

    /**
     * Unlike isFeatureAvailable, this ignores license status and lets read or fetch errors reach
     * the caller.
     */
    override fun functionPromise(payFeatures: PayFeatures): Boolean = obtainUserPayInfo().let {
        var result = false
        val promise = it.plan?.promise
        if (promise != null) {
            result = functionPromise(promise, payFeatures)
        }
        result
    }

    override fun getPayLocalStatus(): PayLocalStatus {
        var status = PayLocalStatus.NO_ACTIVE_LICENSE
        // Any failure is logged and leaves the default NO_ACTIVE_LICENSE.
        runCatching {
            obtainUserPayInfo()
        }.onSuccess {
            status = getPayLocalStatus(it)
        }.onFailure {
            QtLog.logError("getPayLocalStatus failed,error msg:${it.message} ")
        }
        return status
    }
}
