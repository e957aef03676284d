/*
 * A MsgView subclass that adds no behaviour. Both constructors pass straight to the parent, and
 * the two-argument one lets it be inflated from XML.
 */
package cn.valmeno.xrb.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.widget.MsgView;

/**
 * 未读数角标：圆角背景的数字视图（flyco 的 MsgView），由 DigitalMsgStyler 按数目设置文字和尺寸
 */
public class DigitalMsgView extends MsgView {

    public DigitalMsgView(Context context) {
        super(context);
    }

    public DigitalMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
