/*
 * A Glide model for an OSS resource whose download URL comes lazily from a suspend function.
 * Identity depends only on key, so two instances with the same key are equal and share cache
 * entries even if their URLs or headers differ.
 */
package cn.valmeno.xrb.base.ui.glide

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.model.Headers
import java.security.MessageDigest

/**
 * 承接OSS的多媒体资源
 *
 * @property headers 若使用 OSS 的签名 URL，需要将所有 HEADER 参数提取出来，放到此处
 */
class OSSUrl(
    private val loadSafeUrl: suspend () -> String,
    private val key: String,
    val headers: Map<String, String> = Headers.DEFAULT.headers
) : Key {


    /**
     * Cached result of loadSafeUrl; null until the first getSafeUrl call succeeds.
     */
    private var safeUrl: String? = null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OSSUrl

        return key == other.key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key.toByteArray(Key.CHARSET))
    }

    /**
     * The first call runs loadSafeUrl and caches the result, and later calls reuse it. If
     * loadSafeUrl throws, the exception propagates and safeUrl stays null, so the next call tries
     * again.
     */
    suspend fun getSafeUrl(): String {
        if (safeUrl == null) {
            safeUrl = loadSafeUrl()
        }
        return safeUrl!!
    }

}
