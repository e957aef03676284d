package cn.valmeno.xrb.base.sdk.entity

/**
 * Both booleans default to false, so callers may pass only accountId.
 */
class AccountParams(
    val accountId: String,
    // accepted but not stored
    flag: Boolean = false,
    val enabled: Boolean = false
)
