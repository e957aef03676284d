package cn.valmeno.xrb.board.ui.domain;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import im.valmeno.xrb.msg.mo.kanban.CheckGmtDeadline;
import im.valmeno.xrb.msg.mo.kanban.CheckMember;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CardTodoVO implements MultiItemEntity {

  /**
   * Kept only in source, so it has no runtime effect, and it names no allowed values.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ToDoType {

  }

  /**
   * 待办列表-待办
   */
  public static final int TYPE_TODO = 1;
  /**
   * 待办列表-待办子项
   */
  public static final int TYPE_TODO_CHILD = 2;
  /**
   * 待办列表-代办子项
   */
  public static final int TYPE_ADD_TODO_CHILD = 3;
  /**
   * 待办列表-代办子项-临时占位项
   */
  public static final int TYPE_TODO_CHILD_TEMP = 4;
  /**
   * 待办列表-添加代办
   */
  public static final int TYPE_ADD_TODO = 5;

  /**
   * Starts as TYPE_TODO, so a row is a plain to-do until setType changes it; nothing checks that
   * the value is one of the five constants.
   */
  private int type = TYPE_TODO;

  /**
   * 当前待办上一次的isComplete的值
   */
  public boolean lastComplete;


  public String cardId;
  public String todoId;

  /**
   * 当前待办上一次的标题
   */
  public String lastName;


  public boolean isComplete;
  public String name;
  public String parentId;

  public long position;

  public List<CheckMember> members = new ArrayList<>();
  public List<CheckGmtDeadline> gmtDeadlines = new ArrayList<>();

  @Deprecated
  public String id;

  public CardTodoVO(String cardId) {
    this.cardId = cardId;
  }

  public CardTodoVO() {

  }

  @Override
  public int getItemType() {
    return type;
  }

  /**
   * TextUtils.equals treats two nulls as equal, so two items with both ids null count as equal,
   * matching hashCode's value of 0 for them.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CardTodoVO)) {
      return false;
    }
    CardTodoVO cardTodoVO = (CardTodoVO) o;
    return TextUtils.equals(todoId, cardTodoVO.todoId) && TextUtils.equals(cardId, cardTodoVO.cardId);
  }

  @Override
  public int hashCode() {
    // Hashes by both ids; a missing id counts as 0.
    return (cardId == null ? 0 : cardId.hashCode())
        + (todoId == null ? 0 : todoId.hashCode());
  }

  public void setType(int type) {
    this.type = type;
  }
}
