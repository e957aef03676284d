/*
 * Connects OSSUrl models to Glide. The Factory holds an OkHttp Call.Factory and builds loaders,
 * and each load pairs the OSSUrl itself, used as the cache key, with a new OSSStreamFetcher that
 * performs the request.
 */
package cn.valmeno.xrb.base.ui.glide

import androidx.annotation.NonNull
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import okhttp3.Call
import java.io.InputStream

class OSSStreamLoader(
    @param:NonNull private val client: Call.Factory,
) : ModelLoader<OSSUrl, InputStream> {

    override fun buildLoadData(
        model: OSSUrl,
        width: Int,
        height: Int,
        options: Options,
    ): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData(model, OSSStreamFetcher(client, model))
    }

    override fun handles(model: OSSUrl): Boolean {
        // Every OSSUrl is accepted, so this loader never defers to another.
        return true
    }

    class Factory(@param:NonNull private val client: Call.Factory) :
        ModelLoaderFactory<OSSUrl, InputStream> {


        @NonNull
        override fun build(@NonNull multiFactory: MultiModelLoaderFactory): ModelLoader<OSSUrl, InputStream> {
            return OSSStreamLoader(client)
        }

        /**
         * Nothing to release; the Call.Factory was passed in from outside.
         */
        override fun teardown() {}
    }
}
