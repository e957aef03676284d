package cn.valmeno.xrb.base.ui.widget;

import com.flyco.tablayout.utils.UnreadMsgUtils;

/**
 * 按未读数设置角标：0 及以下隐藏，1-9 为圆点大小，两位数加宽，100 起显示 "99+"。
 * 角标须放在 RelativeLayout 里：UnreadMsgUtils 按 RelativeLayout.LayoutParams 改它的宽高。
 */
public class DigitalMsgStyler {

    public static void applyCompactBadge(DigitalMsgView view, int count) {
        UnreadMsgUtils.show(view, count);
    }

    public static void applyRelativeBadge(DigitalMsgView view, int count) {
        UnreadMsgUtils.show(view, count);
    }

    public static void applyConstraintBadge(DigitalMsgView view, int count) {
        UnreadMsgUtils.show(view, count);
    }
}
