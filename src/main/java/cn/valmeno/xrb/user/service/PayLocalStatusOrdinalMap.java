/*
 * Translates a PayLocalStatus ordinal into a branch number: NO_ACTIVE_LICENSE gives 1,
 * VALID_NO_EXPIRE 2 and VALID_EXPIRE 3. Any constant not listed reads 0, because the array is
 * sized to all values and left zeroed.
 */
package cn.valmeno.xrb.user.service;

import cn.valmeno.xrb.user.sdk.PayLocalStatus;

/**
 * PayLocalStatus 序号到分支编号的映射
 */
public final class PayLocalStatusOrdinalMap {
    public static final int[] $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus = new int[PayLocalStatus.values().length];

    static {
        $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus[PayLocalStatus.NO_ACTIVE_LICENSE.ordinal()] = 1;
        $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus[PayLocalStatus.VALID_NO_EXPIRE.ordinal()] = 2;
        $SwitchMap$cn$valmeno$xrb$user$sdk$PayLocalStatus[PayLocalStatus.VALID_EXPIRE.ordinal()] = 3;
    }
}
