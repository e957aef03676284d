package im.valmeno.xrb.msg.mo

/**
 * 对消息封装体的抽象表示
 *
 * @constructor Create empty Abstract body
 */
open class AbstractBody
