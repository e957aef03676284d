/*
 * Serializable holder for two optional kanban sections.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when either field is absent.
 */
@Serializable
data class TopKanban(val dependentKanban: DependentKanban? = null,
                    val mostEffortKanban: MostEffortKanban? = null)
