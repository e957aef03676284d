/*
 * Works out how many grid cells fit from fixed dp sizes converted to pixels. getColumnCount and
 * getRowCount follow one scheme: floor the available length divided by cell plus spacing, then add
 * one when the length left after n cells and n-1 gaps is at least one cell. getContentWidth and
 * getContentHeight supply those lengths: fixed dp values on tablets, values based on screen width
 * on phones, and 20dp removed in both cases. getGridLayout is a separate estimate using 27dp cells
 * and 2.5dp spacing.
 */
package cn.valmeno.xrb.board.service.helper;

import android.content.Context;
import android.graphics.Point;

import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.base.service.utils.DensityUtils;

public class GridLayoutCalculator {

    /**
     * 获取网格列数和间距，返回 {columnCount, horizontalSpacing}
     */
    public static int[] getGridLayout(Context context) {
        Point size = DensityUtils.getScreenSize(context);

        int padding = DensityUtils.dp2px(context, 38f * 2);
        int width = size.x - padding;

        int baseSpacing = DensityUtils.dp2px(context, 2.5f);
        int divider = DensityUtils.dp2px(context, 27f);

        // Integer division floors the count. For example, at density 2 a width of 600 px with 54 +
        // 5 = 59 px per cell gives 10 columns.
        int columnCount = width / (divider + baseSpacing);
        int remainingWidth = width % divider;

        int horizontalSpacing = baseSpacing;

        return new int[]{columnCount, horizontalSpacing};
    }

    public static int getDefaultRowCount(Context context) {
        return getRowCount(context);
    }

    public static int getColumnCount(Context context) {
        int maxWidth = getContentWidth(context);
        int divider = DensityUtils.dp2px(context, 20f);
        int baseSpacing = DensityUtils.dp2px(context, 4f);

        // Worked case at density 2: divider 40, spacing 8, maxWidth 600 gives floor(600 / 48) =
        // 12. The check below computes 600 - 480 - 88 = 32, which is less than 40, so the result
        // stays 12.
        int columnCount = (int) Math.floor(1d * maxWidth / (divider + baseSpacing));
        // 剩余位置足够时，是否加一
        if (maxWidth - divider * columnCount - baseSpacing * (columnCount - 1) >= divider) {
            columnCount += 1;
        }
        return columnCount;
    }

    public static int getContentWidth(Context context) {
        int maxWidth;
        if (DeviceUtils.isTablet(context)) {
            // pad 列宽
            maxWidth = DensityUtils.dp2px(context, 316f);
        } else {
            // Phones use screen width less 48dp on each side; for example, a 360dp screen gives
            // 264dp, then 244dp after the subtraction below.
            maxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 48) * 2;
        }
        maxWidth -= DensityUtils.dp2px(context, 20f);
        return maxWidth;
    }

    public static int getItemWidthWithPadding(Context context) {
        return getFixedItemWidth(context) - DensityUtils.dp2px(context, 20f);
    }

    public static int getFixedItemWidth(Context context) {

        if (DeviceUtils.isTablet(context)) {
            return DensityUtils.dp2px(context, 200f);
        }

        return DensityUtils.dp2px(context, 200f);
    }

    public static int getRowCount(Context context) {
        int maxHeight = getContentHeight(context);
        int divider = DensityUtils.dp2px(context, 20f);
        int baseSpacing = DensityUtils.dp2px(context, 4f);

        // Worked case at density 2: divider 40, spacing 8, maxHeight 515 gives floor(515 / 48) =
        // 10. The check computes 515 - 400 - 72 = 43, which is at least 40, so the result becomes
        // 11.
        int rowCount = (int) Math.floor(1d * maxHeight / (divider + baseSpacing));
        // 获取最后一行位置不够时，是否加一
        if (maxHeight - divider * rowCount - baseSpacing * (rowCount - 1) >= divider) {
            rowCount += 1;
        }
        return rowCount;
    }

    public static int getContentHeight(Context context) {
        int maxHeight;
        if (DeviceUtils.isTablet(context)) {
            maxHeight = DensityUtils.dp2px(context, 277f);
        } else {
            maxHeight = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 98f);

        }
        maxHeight -= DensityUtils.dp2px(context, 20f);

        return maxHeight;
    }
}
