/*
 * Bundles what a card detail view shows: the full card record, file groups, and to-do data both
 * flat and grouped.
 */
package cn.valmeno.xrb.board.ui.domain;

import androidx.annotation.Keep;

import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO;
import cn.valmeno.xrb.board.ui.domain.card.GroupEntity;
import cn.valmeno.xrb.board.ui.domain.card.GroupEntityK;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CardDetailVO {
    /**
     * 卡片详情
     */
    public ComplexCardDTO complexCardDTO;
    /**
     * 附件列表
     */
    public GroupEntity fileList;
    /**
     * 链接的文件列表
     */
    public GroupEntityK fileLists;
    /**
     * 卡片相关的待办事项列表
     */
    public List<CardTodoVO> cardTodoVOList;

    /**
     * Holds to-dos as GroupEntity sections, each a header plus child rows.
     */
    public ArrayList<GroupEntity> todoList;
}
