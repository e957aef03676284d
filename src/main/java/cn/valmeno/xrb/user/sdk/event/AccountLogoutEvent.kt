/*
 * Plain event holder carrying a single account id string.
 */
package cn.valmeno.xrb.user.sdk.event

class AccountLogoutEvent(val accountId: String)
