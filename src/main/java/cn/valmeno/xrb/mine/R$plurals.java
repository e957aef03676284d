/*
 * Holds a single plurals identifier as a compile-time int constant.
 */
package cn.valmeno.xrb.mine;

public final class R$plurals {
    public static final int mtrl_badge_content_description = 2131623936;

    private R$plurals() {
    }
}
