/*
 * Colour helpers used to build tinted backgrounds. They split a packed ARGB int into its red,
 * green and blue channels and rebuild it with a chosen alpha, plus one shared text paint.
 */
package cn.valmeno.xrb.base.ui.helper;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

public class ColorUtil {
    /**
     * A single static paint shared by every caller, so any change a caller makes to it is seen by
     * all the others.
     */
    private static TextPaint paint = new TextPaint();

    static {
        paint.setTypeface(Typeface.DEFAULT);
    }

    public static TextPaint getPaint() {
        return paint;
    }

    public static GradientDrawable createGradient(int primaryColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        // Runs from bottom-left at 80% alpha to top-right at full opacity of the same colour.
        gradientDrawable.setColors(new int[]{ColorUtil.withAlpha(primaryColor, 0.8f), ColorUtil.opaqueColor(primaryColor)});
        return gradientDrawable;
    }

    /**
     * 将输入的颜色转换为不透明颜色
     */
    @ColorInt
    public static int opaqueColor(int color) {
        // The masks drop the alpha byte, so the rebuilt colour is always fully opaque.
        int red = (0xFF0000 & color) >> 16;
        int green = (0x00FF00 & color) >> 8;
        int blue = (0x0000FF & color);

        return Color.rgb(red, green, blue);
    }

    /**
     * 将输入的颜色定为一个透明度
     */
    @ColorInt
    public static int withAlpha(int color, @FloatRange(from = 0f, to = 1f) float alpha) {
        int red = (0xFF0000 & color) >> 16;
        int green = (0x00FF00 & color) >> 8;
        int blue = (0x0000FF & color);

        // Rounds to the nearest step of 255. For example, 0.8 gives 204.5, which truncates to 204;
        // 0 gives 0 and 1 gives 255.
        int a = (int) (alpha * 255.0f + 0.5f);

        return Color.argb(a, red, green, blue);
    }
}
