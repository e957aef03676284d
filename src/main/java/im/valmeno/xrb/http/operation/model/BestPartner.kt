/*
 * Serializable record of an account name and its numberOfCommonKanban count, carried as
 * bestPartner in YearEndInfoR.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class BestPartner(var accountName: String, var numberOfCommonKanban: Int)
