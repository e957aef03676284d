/*
 * Static helpers that validate Banli numbers and phone numbers by passing each input to
 * ValidatorsKt and returning its boolean result unchanged.
 */
package cn.valmeno.xrb.base.ui.helper.lifecycle;

import im.valmeno.xrb.ValidatorsKt;

/**
 * 描述：板厘号和手机号校验
 */
public class StringCheckUtils {

    /** 校验板厘号*/
   public static boolean isValidBanliNum(String input) {
        return ValidatorsKt.checkBanliNum(input);

    }
    /** 校验手机号*/
    public static boolean isValidPhoneNum(String input) {
        return ValidatorsKt.checkPhoneNum(input);
    }
}
