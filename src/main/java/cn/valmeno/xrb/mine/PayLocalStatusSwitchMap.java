/*
 * Holds two identical lookup tables, sized to the number of PayLocalStatus values, that map the
 * ordinal of VALID_NO_EXPIRE to 1 and the ordinal of VALID_EXPIRE to 2. Every other status ordinal
 * keeps Java's default of 0.
 */
package cn.valmeno.xrb.mine;

import cn.valmeno.xrb.user.sdk.PayLocalStatus;

/**
 * PayLocalStatus 的 switch 映射表
 */
public final class PayLocalStatusSwitchMap {
    public static final int[] $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus = new int[PayLocalStatus.values().length];
    public static final int[] $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus$;

    static {
        $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus[PayLocalStatus.VALID_NO_EXPIRE.ordinal()] = 1;
        $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus[PayLocalStatus.VALID_EXPIRE.ordinal()] = 2;
        // The second table is created inside the static block and filled the same way as the
        // first.
        $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus$ = new int[PayLocalStatus.values().length];
        $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus$[PayLocalStatus.VALID_NO_EXPIRE.ordinal()] = 1;
        $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus$[PayLocalStatus.VALID_EXPIRE.ordinal()] = 2;
    }
}
