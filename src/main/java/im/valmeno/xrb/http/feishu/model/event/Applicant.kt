/*
 * Serializable record holding one required, non-null open_id string for an applicant.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class Applicant(
    val open_id: String,
);
