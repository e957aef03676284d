package cn.zenranix.socket.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * 看板信息变化相关事件
 */
interface BoardSendMessageService : IQtProvider {
    /**
     * 发送 看板的最新的recvTime（recvTime）给服务器
     */
    fun sendBoardTimestamp(boardId: String, timestamp: Long)

    /**
     * 发送 看板新建，产生新的recvTime（recvTime）请求服务器，看板id为recvTime
     */
    fun sendBoardCount(recvTime: String, userId: String, boardId: Int, name: String)

    /**
     * 看板删除
     */
    fun sendBoardTime(recvTime: String, userId: String, boardId: String, gmtDelete: Long)

    /**
     * 看板信息变化
     */
    fun sendBoardFullUpdate(recvTime: String, userId: String, name: String, background: String, description: String, url: String, gmtModified: Long)



    /**
     * 置顶
     */
    fun sendBoardFlag(recvTime: String, userId: String, boardId: String, isTop: Boolean)

    /**
     * 收藏
     */
    fun sendBoardDeadline(recvTime: String, gmtDeadline: Long)

    /**
     * 归档
     */
    fun sendBoardIndexed(recvTime: String, userId: String, boardId: Int, name: String)

    /**
     * 激活
     */
    fun sendBoardMoved(recvTime: String, userId: String, boardId: String, gmtActive: Long)

    /**
     * 排序
     */
    fun sendBoardOrder(recvTime: String, boardSort: Int)



    /**
     * 看板信息部分更改更新
     */
    fun sendBoardUpdatedAt(recvTime: String, userId: String, boardId: String, timestamp: Long)

    /**
     * 看板信息部分更改更新
     */
    fun sendBoardRename(recvTime: String, userId: String, boardId: String, name: String)

    /**
     * 看板信息部分更改更新
     */
    fun sendBoardChange(recvTime: String, userId: String, boardId: String, name: String, background: String, timestamp: Long)

    /**
     * 看板信息部分更改更新
     */
    fun sendBoardFieldValue(recvTime: String, userId: String, description: String)

    /**
     * 看板设置模板
     */
    fun sendBoardVisibility(recvTime: String, isTemplate: Boolean)

    /**
     * 看板信息部分更改更新
     */
    fun sendBoardHeader(recvTime: String, userId: String, name: String)

    /**
     * 看板设置可见性
     */
    fun sendBoardInfo(recvTime: String, description: String)

    /**
     * 看板设置状态
     */
    fun sendBoardStatus(recvTime: String, isActive: Boolean)

    /**
     * 看板成员变动
     */
    fun sendBoardJoin(recvTime: String, userId: String, memberId: String)

    /**
     * Sends only the member id with recvTime; unlike sendBoardJoin and sendBoardMemberChange, no
     * userId is passed.
     */
    fun sendBoardJoinMember(recvTime: String, memberId: String)

    /**
     * 看板设为普通成员成功
     */
    fun sendBoardJoinFlag(recvTime: String, isMember: Boolean)

    /**
     * 看板踢人成功（目标用户退看板）
     */
    fun sendBoardKick(recvTime: String, memberId: String)

    /**
     * 看板退出（管理员）
     */
    fun sendBoardLeave(recvTime: String, userId: String)

    /**
     * 看板添加成员
     */
    fun sendBoardMemberChange(recvTime: String, userId: String, memberId: String)

    /**
     * 从数据库删除看板
     */
    fun sendBoardRemove(recvTime: String, boardId: String)

    /**
     * 看板排序
     */
    fun sendBoardSort(recvTime: String, cardListIds: String)

    /**
     * 看板产权
     */
    fun sendBoardYield(recvTime: String, newOwnerId: String)
}
