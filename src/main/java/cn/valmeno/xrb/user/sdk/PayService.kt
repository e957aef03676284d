/*
 * Provider contract for paid features: checks whether a feature is allowed or available, fetches
 * or syncs the user's pay info, and maps pay info to a PayLocalStatus.
 */
package cn.valmeno.xrb.user.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.http.user.UserPaySyncR

interface PayService : IQtProvider {
    fun functionPromise(feature: PayFeatures): Boolean

    fun functionPromise(ids: List<String>, feature: PayFeatures): Boolean

    fun isFeatureAvailable(feature: PayFeatures): Boolean

    fun obtainUserPayInfo(): UserPaySyncR

    fun syncUserPayInfo(): UserPaySyncR

    fun getPayLocalStatus(): PayLocalStatus

    fun getPayLocalStatus(payInfo: UserPaySyncR): PayLocalStatus
}
