/*
 * Member row of item type 10; the constructor fills memberDTO, so it starts non-null.
 */
package cn.valmeno.xrb.board.ui.domain.card;

import cn.valmeno.xrb.user.sdk.UserDTO;

/**
 * 卡片负责人
 *
 */
public class MemberEntity implements ChildEntity {

  public UserDTO memberDTO;

  public MemberEntity() {
    memberDTO = new UserDTO("");
  }

  @Override
  public int getItemType() {
    return 10;
  }
}
