package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

/**
 * 元素
 */
@Serializable(with = ElementSerializer::class)
open class AbstractElement
