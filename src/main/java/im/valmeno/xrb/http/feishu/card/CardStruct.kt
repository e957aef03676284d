/*
 * Card message content made of an optional config, an optional header and an element list.
 */
package im.valmeno.xrb.http.feishu.card

import im.valmeno.xrb.http.feishu.model.message.AbstractContent
import kotlinx.serialization.Serializable

/**
 * Elements are handled by ModuleListSerializer; every field defaults to null, so each may be
 * absent when decoding.
 */
@Serializable
data class CardStruct(
    val config: Config? = null,
    val header: Header? = null,
    @Serializable(with = ModuleListSerializer::class)
    val elements: List<AbstractModule>? = null
) : AbstractContent()
