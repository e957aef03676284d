package im.valmeno.xrb.http.operation

import im.valmeno.xrb.PayFeatures
import kotlinx.serialization.Serializable

/**
 * 付费权益实体对象
 */
@Serializable
data class PayPromiseListR(val list: List<PayFeatures>)
