/*
 * Pairs one file group with a list of to-do groups, each a header with child rows.
 */
package cn.valmeno.xrb.board.ui.domain.card;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class CardFileTodoDetailVO {

  public GroupEntity fileList;
  public ArrayList<GroupEntity> todoList;

  public CardFileTodoDetailVO() {
  }

}
