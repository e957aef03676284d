/*
 * Open, member-less base type for message content, serialized through ContentSerializer rather
 * than a generated serializer.
 */
package im.valmeno.xrb.http.feishu.model.message

import kotlinx.serialization.Serializable

@Serializable(with = ContentSerializer::class)
open class AbstractContent
