/*
 * A section of a grouped list: one header plus its child rows, both replaceable through setters.
 */
package cn.valmeno.xrb.board.ui.domain.card;

import java.util.ArrayList;

public class GroupEntity {

  private HeaderEntity header;
  private ArrayList<ChildEntity> childrens;

  /**
   * Keeps the caller's list itself rather than a copy, so later changes to it show here; null is
   * stored as given.
   */
  public GroupEntity(HeaderEntity header, ArrayList<ChildEntity> childrens) {
    this.header = header;
    this.childrens = childrens;
  }

  public ArrayList<ChildEntity> getChildren() {
    return childrens;
  }

  public void setChildren(ArrayList<ChildEntity> childrens) {
    this.childrens = childrens;
  }

  public HeaderEntity getHeader() {
    return header;
  }

  public void setHeader(HeaderEntity header) {
    this.header = header;
  }

}
