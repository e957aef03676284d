/*
 * Defines a shared lenient Json instance and a content extension that unwraps primitives but
 * stringifies objects, arrays and nulls.
 */
package im.valmeno.xrb

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

val jsonUtil = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

//基本类型取其内容, 其他元素取其Json字符串
val JsonElement.content: String
    get() = (this as? JsonPrimitive)?.content ?: this.toString()
