package cn.zenranix.socket.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * SOCKET 连接管理对象
 */
interface ConnectService : IQtProvider {

    /**
     * 向socket写入数据，table仅标识数据类型，直接向服务端发送
     */
    fun dispatch(table: String, tableId: Array<Any>, dataStr: EventCallback)

    /**
     * 是否已连接；未连接时在后台重新连接
     */
    fun isConnected(): Boolean

    /*
        数据模块关闭销毁后调用
     */
    fun onDestroy()

}
