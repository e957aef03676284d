/*
 * Maps seven names to int constants with the upper half 0x7f13, rising in name order but skipping
 * 0x0001 and 0x0002. A private constructor blocks instances.
 */
package cn.valmeno.xrb.board.ui;

public final class R$xml {
  public static final int file_paths = 0x7f130000;

  public static final int standalone_badge = 0x7f130003;

  public static final int standalone_badge_gravity_bottom_end = 0x7f130004;

  public static final int standalone_badge_gravity_bottom_start = 0x7f130005;

  public static final int standalone_badge_gravity_top_start = 0x7f130006;

  public static final int standalone_badge_offset = 0x7f130007;

  public static final int util_code_provider_paths = 0x7f130008;

  private R$xml() {
  }
}
