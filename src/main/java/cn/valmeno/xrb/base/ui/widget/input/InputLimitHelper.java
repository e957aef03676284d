/*
 * Caps an EditText's length by rebuilding its filter array: every existing LengthFilter is
 * dropped, other filters keep their order, and a new LengthFilter(maxLength) is appended last.
 */
package cn.valmeno.xrb.base.ui.widget.input;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 限制输入框的字数：输入或粘贴超过 maxLength 的部分被截掉。输入框上别的过滤器保留，旧的长度限制被替换。
 */
public class InputLimitHelper {

    public static void setMaxLength(EditText editText, int maxLength) {
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : editText.getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }
}
