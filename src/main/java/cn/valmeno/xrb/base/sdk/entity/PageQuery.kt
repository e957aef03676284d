/*
 * Holds immutable query values; @JvmOverloads lets Java callers omit trailing arguments.
 */
package cn.valmeno.xrb.base.sdk.entity

class PageQuery @JvmOverloads constructor(
    val title: String? = null,
    val pages: Int = 0,
    val loaded: Boolean = false
)
