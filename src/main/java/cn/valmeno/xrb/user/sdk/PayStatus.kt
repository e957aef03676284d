/*
 * String constants for pay states: valid, or no active licence.
 */
package cn.valmeno.xrb.user.sdk

object PayStatus {
    const val VALID = "valid"
    const val NO_ACTIVE_LICENSE = "no_active_license"
}
