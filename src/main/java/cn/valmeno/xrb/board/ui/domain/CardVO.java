/*
 * A card on the board, carrying its display, membership and scheduling fields into a drag-and-drop
 * list. The three Draggable hooks all return true, so no card is locked against dragging or
 * moving. Identity rests on id and boardId alone; aisleId and position are left out, so a card
 * moved to another aisle or slot still equals its earlier copy.
 */
package cn.valmeno.xrb.board.ui.domain;

import android.text.TextUtils;

import cn.valmeno.xrb.board.sdk.model.AttachmentDTO;
import cn.valmeno.xrb.board.ui.widget.dragadapter.base.DragItemBase;
import cn.valmeno.xrb.board.ui.widget.dragadapter.base.Draggable;

import java.util.ArrayList;
import java.util.List;

public class CardVO extends DragItemBase implements Draggable {

  public String id;
  public String boardId;
  public long position;
  public String aisleId;
  public String coverId;
  /**
   * Left null until assigned, unlike relations, which starts as an empty list.
   */
  public List<String> labelIds;
  public String name;
  public List<String> memberAIds;
  public long gmtDeadline;
  public long gmtCreate;
  public long gmtModify;
  public String description;
  public boolean isArchived = false;
  /**
   * 当前用户是否已加入
   */
  public boolean isJoin = false;
  /**
   * 当前用户是否已关注
   */
  public boolean isWatched = false;
  public String creatorId;
  public int commentCount = 0;
  public List<String> todoIds;
  public boolean isCompleted;
  public long remindMinutes;
  /**
   * Starts as the string "never" instead of null.
   */
  public String repeatMethod = "never";
  public List<String> attachments;
  /**
   * 关联文件集合
   */
  public List<String> relations = new ArrayList<>();
  public AttachmentDTO attachmentDTO;

  @Override
  public boolean isCanChangeRecycler() {
    return true;
  }

  @Override
  public boolean isCanMove() {
    return true;
  }

  @Override
  public boolean isCanDrag() {
    return true;
  }

  @Override
  public boolean equals(Object obj) {
    // Cards are equal when id and boardId match. Either may be null.
    if (obj != null && obj instanceof CardVO) {
      CardVO cardVO = (CardVO) obj;
      return TextUtils.equals(id, cardVO.id) && TextUtils.equals(boardId, cardVO.boardId);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same rule as equals; a missing id counts as 0.
    return (boardId == null ? 0 : boardId.hashCode()) + (id == null ? 0 : id.hashCode());
  }
}
