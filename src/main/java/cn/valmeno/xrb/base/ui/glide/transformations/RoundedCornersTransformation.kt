/*
 * A Glide bitmap transformation. It always rounds the top corners and rounds the bottom ones only
 * for ALL. When margin is positive, it then copies the result into a larger transparent bitmap.
 * The disk-cache key, equals and hashCode are all built from radius, margin and cornerType, so
 * Glide shares a cached result only between equal settings.
 */
package cn.valmeno.xrb.base.ui.glide.transformations

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide 变换：把图片的角切圆，半径 radius 像素；cornerType 选择哪些角（默认四个角）。margin 为图片四周留出的透明边。
 */
class RoundedCornersTransformation @JvmOverloads constructor(
    private val radius: Int,
    private val margin: Int = 0,
    private val cornerType: CornerType = CornerType.ALL
) : BitmapTransformation() {

    enum class CornerType { ALL, TOP }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val r = radius.toFloat()
        // TOP passes 0 for both bottom radii, which leaves the bottom corners square.
        val bottom = if (cornerType == CornerType.ALL) r else 0f
        val rounded = TransformationUtils.roundedCorners(pool, toTransform, r, r, bottom, bottom)
        if (margin <= 0) return rounded
        // The border is added to the rounded size. A 100x80 image with margin 8 becomes 116x96,
        // with the image drawn at (8, 8).
        val result = pool.get(rounded.width + 2 * margin, rounded.height + 2 * margin, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        result.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(result)
        canvas.drawBitmap(rounded, margin.toFloat(), margin.toFloat(), null)
        // Detaches the canvas from the bitmap so the canvas no longer draws into the result.
        canvas.setBitmap(null)
        // Only an intermediate bitmap goes back to the pool; if roundedCorners returned the input
        // itself, the input is left alone.
        if (rounded !== toTransform) pool.put(rounded)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Holds the same text that hashCode hashes, so the cache key and equality change together.
        messageDigest.update("RoundedCornersTransformation($radius,$margin,$cornerType)".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is RoundedCornersTransformation && other.radius == radius && other.margin == margin && other.cornerType == cornerType

    override fun hashCode(): Int = "RoundedCornersTransformation($radius,$margin,$cornerType)".hashCode()
}
