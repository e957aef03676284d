/*
 * Row type for group children; the number from getItemType tells row kinds apart.
 */
package cn.valmeno.xrb.board.ui.domain.card;

public interface ChildEntity {
  int getItemType();
}
