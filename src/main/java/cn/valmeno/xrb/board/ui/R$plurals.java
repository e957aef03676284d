/*
 * Holds one int constant, upper half 0x7f0e; a private constructor blocks instances.
 */
package cn.valmeno.xrb.board.ui;

public final class R$plurals {
  public static final int mtrl_badge_content_description = 0x7f0e0000;

  private R$plurals() {
  }
}
