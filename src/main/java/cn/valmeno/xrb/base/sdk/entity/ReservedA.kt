/*
 * Declares an empty class with no members, state or behavior.
 */
package cn.valmeno.xrb.base.sdk.entity

class ReservedA
