package cn.valmeno.xrb.base.ui.widget;

import com.flyco.tablayout.utils.UnreadMsgUtils;

/**
 * 按未读数设置角标：0 及以下隐藏，1-9 为圆点大小，两位数加宽，100 起显示 "99+"。
 * 只改 LayoutParams 的宽高，故相对布局、约束布局里的角标都适用。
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
