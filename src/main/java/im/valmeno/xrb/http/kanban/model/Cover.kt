/*
 * Serializable wrapper for one mutable attachmentId; a field missing from the input decodes to the
 * declared default.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class Cover(var attachmentId:String = "")
