/*
 * Builds and shows a dimmed spotlight overlay that plays an animated drag guide and is dismissed
 * through its confirm button. createSpotlightTarget inflates the guide layout, loads a GIF into
 * its image view with Glide and wraps the result in a custom target. showDragGuide puts that
 * target into a spotlight with a translucent background, shows it, then attaches the button
 * listener to the target's overlay. The listener is bound after show(), on the same overlay view
 * that was passed to the target builder.
 */
package cn.valmeno.xrb.board.ui.helper

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.glide.transformations.RoundedCornersTransformation
import cn.valmeno.xrb.base.ui.widget.spotlight.SpotlightBuilder
import cn.valmeno.xrb.base.ui.widget.spotlight.effect.FadeEffect
import cn.valmeno.xrb.base.ui.widget.spotlight.target.CustomTarget
import cn.valmeno.xrb.base.ui.widget.spotlight.target.SpotlightTarget
import cn.valmeno.xrb.board.ui.R

fun createSpotlightTarget(activity: Activity): SpotlightTarget {
    val rootView = FrameLayout(activity)
    // With a non-null root, inflate attaches the layout to rootView and returns rootView itself,
    // so overlayView is the FrameLayout wrapping the guide layout.
    val overlayView = LayoutInflater.from(activity).inflate(R.layout.layout_board_detail_spotlight, rootView)
    // The GIF is cropped to fill the view and then only its top corners are rounded by 10dp, so
    // its bottom edge stays square.
    com.bumptech.glide.Glide.with(activity).asGif()
            .load(R.drawable.gif_drag_guide)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
            .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    RoundedCornersTransformation(
                            DensityUtils.dp2px(activity, 10f),
                            0,
                            RoundedCornersTransformation.CornerType.TOP))
            .into(overlayView.findViewById<ImageView>(R.id.iv_gif))

    val builder = CustomTarget.CustomTargetBuilder(activity)
    builder.setEffect(FadeEffect(0F))
    builder.setDuration(50L)
    builder.setInterpolator(DecelerateInterpolator(2f))
    builder.setOverlay(overlayView)
    return builder.build()
}

fun showDragGuide(context: Activity) {
    val target = createSpotlightTarget(context)

    val spotlightBuilder = SpotlightBuilder.create(context)
    spotlightBuilder.setBackgroundColor(R.color.spotlight_background_45)
    spotlightBuilder.setDuration(50L)
    spotlightBuilder.setInterpolator(DecelerateInterpolator(2f))
    spotlightBuilder.setTargets(target)
    spotlightBuilder.setClosable(false)
    spotlightBuilder.show()
    // The button is looked up on the overlay held by the target, which is the same view inflated
    // in createSpotlightTarget.
    target.overlay.findViewById<View>(R.id.btn_i_know).setOnClickListener {
        spotlightBuilder.finish()
    }
}
