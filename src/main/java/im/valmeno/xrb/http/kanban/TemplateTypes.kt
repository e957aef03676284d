/*
 * Serializable named list of template ids; only name has a default.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class TemplateTypes(
    var name: String = "",
    var templateIds: MutableList<String>
)
