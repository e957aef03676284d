package cn.zenranix.socket.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

import im.valmeno.xrb.msg.mo.AbstractBody

/**
 * 消息转换对象
 */
interface MessageConverterService : IQtProvider {

    /**
     * 类型、数据id、数据体（根据数据类型区分是什么数据体）
     */
    fun convertBody(typeStr: Int, sourceId: String, mo: AbstractBody)

    /**
     * 注册消息转换对象
     */
    fun register()

    /**
     * 卸载消息转换对象
     */
    fun unRegister()

    /**
     * 处理服务端下发的一条消息（kb/msg 或原语列表中的 JSON 字符串）
     */
    fun handleSocketMessage(bodyStr: String)

    /**
     * 转换所有数据
     */
    fun convertAll()
}
