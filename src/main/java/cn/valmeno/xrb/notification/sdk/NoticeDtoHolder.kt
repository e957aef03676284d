/*
 * Keeps a reference to one NoticeDTO and adds no behaviour.
 */
package cn.valmeno.xrb.notification.sdk

class NoticeDtoHolder(val notice: NoticeDTO)
