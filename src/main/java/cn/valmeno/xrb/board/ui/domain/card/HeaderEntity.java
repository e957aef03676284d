/*
 * Header of a grouped section, holding a type number, icon, title, an enabled flag and,
 * optionally, the to-do record it heads.
 */
package cn.valmeno.xrb.board.ui.domain.card;

import androidx.annotation.DrawableRes;

import cn.valmeno.xrb.board.sdk.model.CardToDoDTO;

public class HeaderEntity {

  /**
   * True unless the boolean constructor turns it off.
   */
  private boolean headerEnable = true;

  private int headerType;
  @DrawableRes
  private int iconDrawableId;
  private String title;

  public HeaderEntity(String title, int iconDrawableId, int headerType) {
    this.title = title;
    this.iconDrawableId = iconDrawableId;
    this.headerType = headerType;
  }

  private CardToDoDTO cardToDoDTO;

  public CardToDoDTO getCardToDoDTO() {
    return cardToDoDTO;
  }

  public void setCardToDoDTO(CardToDoDTO cardToDoDTO) {
    this.cardToDoDTO = cardToDoDTO;
  }

  /**
   * Sets only the type, so the title stays null and the icon stays 0.
   */
  public HeaderEntity(int headerType) {
    this.headerType = headerType;
  }

  /**
   * Sets only the flag, so header type, icon and title stay 0, 0 and null.
   */
  public HeaderEntity(boolean headerEnable) {
    this.headerEnable = headerEnable;
  }

  public int getHeaderType() {
    return headerType;
  }

  public int getIconDrawableId() {
    return iconDrawableId;
  }

  public String getTitle() {
    return title;
  }

  public boolean isHeaderEnable() {
    return headerEnable;
  }

}
