/*
 * Immutable holder of a title, a description and an integer level.
 */
package cn.valmeno.xrb.login

class LoginItem(val title: String, val desc: String, val level: Int) {
}
