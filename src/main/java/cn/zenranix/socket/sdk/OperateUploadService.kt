/*
 * Declares upload controls: flush, retry, and shutdown, plus taking one offline id, which is
 * removed as it is read.
 */
package cn.zenranix.socket.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

interface OperateUploadService : IQtProvider {
    /**
     * 发送消息上传指令
     */
    fun flushUploads()

    /**
     * 取一个服务端下发的离线 id（新建看板内容用），取出即删除
     */
    fun getUploadStatus(): String?

    /**
     * 登出后可以不再等待上传任务
     */
    fun shutdown()

    /**
     * 触发一次重试机制
     */
    fun retryUploads()

}
