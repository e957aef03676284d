package cn.zenranix.socket.service.model

import im.valmeno.xrb.msg.converter.ConverterManager
import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.MessageDTO

/**
 * The row kept for a message the server sent, keyed by its server id; the body is stored as the
 * JSON of its cmd.
 */
fun <T : AbstractBody> MessageDTO<T>.generateSocketMessageDO() = SocketMessageDO().also {
    it.serverId = id
    it.body = ConverterManager.bodyConvert2String(cmd, body)
    it.cmd = cmd
    it.ver = ver
    it.service = service
    it.time = time
}
