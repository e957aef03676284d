package cn.zenranix.socket.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * 看板信息变化相关事件
 */
interface BoardSendMessageService : IQtProvider {
    /**
     * 最近浏览看板时间（2018）
     */
    fun sendBoardTimestamp(kanbanId: String, originValue: Long)

    /**
     * 看板标签新增（2005）
     */
    fun sendBoardCount(boardId: String, labelId: String, originValueStr: Int, originValue: String?)

    /**
     * 卡片在列表内移动（2207）
     */
    fun sendBoardTime(boardId: String, aisleId: String, cardId: String, sorted: Long)

    /**
     * 卡片移动至另一个列表（2208）
     */
    fun sendBoardFullUpdate(boardId: String, fromAisleName: String, toAisleId: String, toAisleName: String, cardId: String, cardName: String, heightStr: Long)



    /**
     * 列表归档状态（2102）
     */
    fun sendBoardFlag(boardId: String, aisleId: String, name: String, sorted: Boolean)

    /**
     * 分组排序（1104）
     */
    fun sendBoardDeadline(groupId: String, heightStr: Long)

    /**
     * 看板标签修改（2007）
     */
    fun sendBoardIndexed(boardId: String, labelId: String, originValue: Int, originValueStr: String?)

    /**
     * 列表排序（2103）
     */
    fun sendBoardMoved(boardId: String, aisleId: String, aisleName: String, sorted: Long)

    /**
     * 看板主题色（20010）
     */
    fun sendBoardOrder(boardId: String, height: Int)



    /**
     * 列表新增（2100）
     */
    fun sendBoardUpdatedAt(boardId: String, offlineId: String, name: String, height: Long)

    /**
     * 列表重命名（2101）
     */
    fun sendBoardRename(boardId: String, aisleId: String, name: String, oldName: String)

    /**
     * 卡片新增（2200）
     */
    fun sendBoardChange(boardId: String, aisleId: String, aisleName: String, offlineId: String, name: String, originValue: Long)

    /**
     * 看板重命名（2001）
     */
    fun sendBoardFieldValue(boardId: String, newName: String, originName: String)

    /**
     * 看板分享开关（20011）
     */
    fun sendBoardVisibility(boardId: String, heightStr: Boolean)

    /**
     * 看板标签删除（2006）
     */
    fun sendBoardHeader(boardId: String, labelId: String, originValueStr: String?)

    /**
     * 从回收站恢复看板（2021）
     */
    fun sendBoardInfo(boardId: String, boardName: String)

    /**
     * 看板标星（1001）
     */
    fun sendBoardStatus(boardId: String, heightStr: Boolean)

    /**
     * 退出看板，删除自己（2004）
     */
    fun sendBoardJoin(boardId: String, accountId: String)

    /**
     * 看板描述（2008）
     */
    fun sendBoardDesc(boardId: String, contentText: String)

    /**
     * 看板归档状态（2002）
     */
    fun sendBoardJoinFlag(boardId: String, originValue: Boolean)

    /**
     * 看板添加成员（2003）
     */
    fun sendBoardKick(boardId: String, accountId: String)

    /**
     * 从回收站彻底删除看板（2022）
     */
    fun sendBoardLeave(boardId: String, boardName: String)

    /**
     * 看板移动分组（1103）
     */
    fun sendBoardMemberChange(height: String?, heightStr: String?, kanbanId: String)

    /**
     * 列表删除（2105）
     */
    fun sendBoardRemove(boardId: String, aisleId: String, name: String)

    /**
     * 看板删除成员（2004）
     */
    fun sendBoardSort(boardId: String, accountId: String)

    /**
     * 看板删除，移入回收站（2009）
     */
    fun sendBoardYield(boardId: String, boardName: String)
}
