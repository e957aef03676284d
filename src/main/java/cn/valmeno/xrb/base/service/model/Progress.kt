/*
 * An immutable pair of current and total amounts for progress reporting.
 */
package cn.valmeno.xrb.base.service.model

import androidx.annotation.Keep

@Keep
data class Progress(val current: Long, val total: Long)
