/*
 * An empty class with no members, state or behaviour.
 */
package cn.valmeno.xrb.notification.sdk

class NoticeHelper
