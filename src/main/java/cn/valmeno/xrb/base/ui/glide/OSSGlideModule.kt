package cn.valmeno.xrb.base.ui.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule
import okhttp3.OkHttpClient
import java.io.InputStream

/**
 * Registers OSSStreamLoader with Glide, which finds this module through the manifest's
 * "GlideModule" meta-data: an OSSUrl loads from the signed url it resolves.
 */
class OSSGlideModule : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(OSSUrl::class.java, InputStream::class.java, OSSStreamLoader.Factory(OkHttpClient()))
    }
}
