/*
 * Draws a filled rectangle over its whole bounds with one text centred on it, using one paint for
 * the fill and one for the text. IBuilder collects the text colour, font size, font style and
 * intrinsic size. Each build call turns those settings into a new drawable with its own text and
 * fill colour. Alpha and colour filters are applied to both paints together.
 */
package cn.valmeno.xrb.base.service.utils.avatar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A square of one colour with a text centred on it (the letters of a generated avatar).
 */
public class TextDrawable extends Drawable {

    private final String text;
    private final int width;
    private final int height;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Values are copied from the builder here, so changing the builder later leaves drawables
     * already built unchanged. Fields never set on the builder stay 0: a 0 textColor is
     * transparent, a 0 fontSize gives zero-size text, and style 0 is Typeface.NORMAL.
     */
    private TextDrawable(IBuilder builder, String text, int color) {
        this.text = text;
        this.width = builder.width;
        this.height = builder.height;
        backgroundPaint.setColor(color);
        textPaint.setColor(builder.textColor);
        textPaint.setTextSize(builder.fontSize);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, builder.fontStyle));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IBuilder builder() {
        return new IBuilder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, backgroundPaint);
        // Ascent is negative and descent positive, so subtracting their average centres the glyph
        // box. With centre 50, ascent -30 and descent 8, the baseline is 50 - (-22)/2 = 61.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        // Align.CENTER makes x the middle of the text rather than its left edge.
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the fill's alpha decides opacity. A fill colour with alpha below 255, or setAlpha
        // below 255, reports TRANSLUCENT.
        return backgroundPaint.getAlpha() == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    /**
     * Sizes in pixels; fontStyle is a Typeface style (Typeface.BOLD ...).
     */
    public static class IBuilder {
        private int textColor;
        private int fontSize;
        private int width;
        private int height;
        private int fontStyle;

        /**
         * Has no effect and returns this, so calls can be chained; endConfig is the same.
         */
        public IBuilder beginConfig() {
            return this;
        }

        public IBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        public IBuilder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public IBuilder width(int width) {
            this.width = width;
            return this;
        }

        public IBuilder height(int height) {
            this.height = height;
            return this;
        }

        public IBuilder fontStyle(int style) {
            fontStyle = style;
            return this;
        }

        public IBuilder endConfig() {
            return this;
        }

        /**
         * One builder can build many drawables, each with its own text and fill colour.
         */
        public TextDrawable build(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
