/*
 * Shows a centered popup with one remote image and a close button, capped at 297 dp wide on
 * tablets. Callers chain withUrl and setClickUrlAndToken before the popup is shown, because
 * onCreate reads url to load the image and the image click reads clickUrl and serviceToken.
 * Tapping the image adds an access token from the TokenService found with serviceToken, opens the
 * result in the web page and dismisses the popup.
 */
package cn.valmeno.xrb.base.ui.widget.dialog

import android.app.Activity
import android.widget.ImageView
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.TokenService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.R
import cn.valmeno.xrb.base.ui.jump2X5Web
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.core.CenterPopupView

class ActivityPopView(val activity: Activity) : CenterPopupView(activity) {
    lateinit var ivClose: ImageView
    lateinit var iv: ImageView
    var url = ""
    var clickUrl: String? = null
    var serviceToken: String? = null
    var ivHeight = 200
    var ivWidth = 200
    fun withUrl(url: String): ActivityPopView {
        this.url = url
        return this
    }

    fun setClickUrlAndToken(clickUrl: String?, serviceToken: String): ActivityPopView {
        this.clickUrl = clickUrl
        this.serviceToken = serviceToken
        return this
    }

    fun withIvHeight(height: Int): ActivityPopView {
        ivHeight = height
        return this
    }

    fun withIvWidth(width: Int): ActivityPopView {
        ivWidth = width
        return this
    }

    override fun getImplLayoutId(): Int {
        return R.layout.activity_pop_center_confirm_view
    }

    // 最大宽度
    override fun getMaxWidth(): Int {
        return if (DeviceUtils.isTablet(activity)) {
            DensityUtils.dp2px(activity, 297f)
        } else {
            super.getMaxWidth()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Views are looked up only after super.onCreate, once the layout from getImplLayoutId is
        // in place.
        iv = findViewById(R.id.iv)
        ivClose = findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            dismiss()
        }
        // The image is decoded at a fixed 250 by 275 dp and cached on disk in both original and
        // resized form.
        Glide.with(activity).load(url).override(
            DensityUtils.dp2px(activity, 250f),
            DensityUtils.dp2px(activity, 275f)
        ).diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(iv)
        iv.setOnClickListener {
            // A null clickUrl makes the tap do nothing and leaves the popup open.
            if (clickUrl != null) {
                var url = clickUrl!!
                val tokenService = ServiceRouter.getService(
                    serviceToken, TokenService::class.java
                )
                // Joins with & when a query already exists: a/b?x=1 becomes a/b?x=1&accessToken=T,
                // while a/b becomes a/b?accessToken=T.
                url = if (url.contains("?")) "${url}&accessToken=${tokenService.getAccessToken()}" else "$url?accessToken=${tokenService.getAccessToken()}"
                activity.jump2X5Web(url)
                dismiss()
            }
        }
    }
}
