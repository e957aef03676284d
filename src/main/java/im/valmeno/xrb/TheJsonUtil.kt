/*
 * Offers the same encode and decode pair as JsonHelper, but as a singleton object backed by its
 * own Json instance.
 */
package im.valmeno.xrb

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/**
 * decode throws SerializationException on malformed JSON or missing required fields, and nothing
 * here catches it.
 */
object TheJsonUtil {
    //jsonUtil为全局属性
    //1.ignoreUnknownKeys = true 忽略解析过程中未知的json字段
    //2.encodeDefaults = true 编码时同时输出属性的默认值
    val jsonUtil = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    //对象转Json字符串
    fun <T> encode(serializer: SerializationStrategy<T>, value: T): String =
        jsonUtil.encodeToString(serializer, value)
    //Json字符串转对象
    fun <T : Any> decode(deserializer: DeserializationStrategy<T>, string: String): T =
        jsonUtil.decodeFromString(deserializer, string)
}
