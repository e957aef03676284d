/*
 * A Glide fetcher that downloads an OSSUrl with OkHttp. loadData resolves the signed URL on an IO
 * coroutine, builds a request carrying the model's headers, creates the Call and enqueues it with
 * this object as the OkHttp callback. onResponse wraps the body in a length-aware stream for Glide
 * or reports an HttpException, and onFailure reports the IO error. cancel may run before the call
 * exists, so it records isCancelled and the coroutine cancels the call right after creating it.
 */
package cn.valmeno.xrb.base.ui.glide

import android.util.Log
import cn.valmeno.xrb.base.service.utils.QtLog
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.util.ContentLengthInputStream
import com.bumptech.glide.util.Preconditions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.io.InputStream

class OSSStreamFetcher(
    private val client: Call.Factory,
    private val url: OSSUrl,
) : DataFetcher<InputStream>, Callback {

    private var callback: DataFetcher.DataCallback<in InputStream>? = null

    @Volatile
    private var call: Call? = null

    @Volatile
    private var isCancelled = false

    private var stream: InputStream? = null
    private var responseBody: ResponseBody? = null

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // Cleared at the start of each load so a cancel from an earlier load does not abort this
        // one.
        isCancelled = false
        GlobalScope.launch(Dispatchers.IO) {
            // Failures from getSafeUrl or from building the request reach onLoadFailed instead of
            // ending the coroutine; a Throwable that is not an Exception is wrapped first.
            runCatching {
                val safeUrl = url.getSafeUrl()
                QtLog.logWarn("safeUrl:$safeUrl")
                // 注意使用签名URL，不能修改其中的path部分，否则,返回值为签名不正确
                val requestBuilder = Request.Builder().url(safeUrl)
                url.headers.entries.forEach { entry ->
                    requestBuilder.addHeader(entry.key, entry.value)
                }
                val request = requestBuilder.build()
                // The callback is stored before enqueue, because OkHttp delivers its result on
                // another thread through onResponse or onFailure.
                this@OSSStreamFetcher.callback = callback
                call = client.newCall(request)
                // Covers a cancel that arrived while the URL was still loading; enqueueing the
                // cancelled call then ends in onFailure.
                if (isCancelled) call?.cancel()
            }.onSuccess {
                call?.enqueue(this@OSSStreamFetcher)
            }.onFailure { e ->
                callback.onLoadFailed(if (e is Exception) e else Exception(e))
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        Log.isLoggable(TAG, Log.DEBUG)

        callback!!.onLoadFailed(e)
    }

    override fun onResponse(call: Call, response: Response) {
        responseBody = response.body()
        if (response.isSuccessful) {
            // The body is kept in a field so cleanup can close it; the wrapper receives the body's
            // declared content length.
            val contentLength = Preconditions.checkNotNull(responseBody).contentLength()
            stream = ContentLengthInputStream.obtain(responseBody!!.byteStream(), contentLength)
            callback!!.onDataReady(stream)
        } else {
            callback!!.onLoadFailed(HttpException(response.message(), response.code()))
        }
    }

    /**
     * Glide calls this once it has finished with the data; the stream is closed first, ignoring IO
     * errors, then the body, and the callback is released.
     */
    override fun cleanup() {
        try {
            if (stream != null) {
                stream!!.close()
            }
        } catch (e: IOException) {
            // Ignored
        }

        if (responseBody != null) {
            responseBody!!.close()
        }

        callback = null
    }

    /**
     * Read once into a local because call is volatile and set on another thread. A cancel before
     * the coroutine assigns it is recorded, and the coroutine cancels the call once created.
     */
    override fun cancel() {
        isCancelled = true
        val local = call
        local?.cancel()
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    /**
     * REMOTE tells Glide the bytes came from the network, which its disk cache strategy uses when
     * deciding what to store.
     */
    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }

    companion object {
        private const val TAG = "OkHttpFetcher"
    }
}
