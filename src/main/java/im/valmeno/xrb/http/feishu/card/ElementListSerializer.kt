/*
 * Converts lists of card elements to and from JSON, choosing a serializer for each entry from its
 * tag or its runtime type. Decoding first reads the list as raw JSON elements, looks at each
 * object's tag, and then decodes that object with the matching concrete serializer. Encoding works
 * the other way: it turns each element into a JSON element and then writes the list.
 */
package im.valmeno.xrb.http.feishu.card

import im.valmeno.xrb.content
import im.valmeno.xrb.jsonUtil
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

object ElementListSerializer : KSerializer<List<AbstractElement>> {
    // 获取列表的默认序列化器
    private val listSerializer = ListSerializer(JsonElement.serializer())
    /**
     * The descriptor belongs to the raw JSON list, so the format sees a plain list of JSON
     * elements.
     */
    override val descriptor: SerialDescriptor
        get() = listSerializer.descriptor

    override fun deserialize(decoder: Decoder): List<AbstractElement> {
        val rawJson: List<JsonElement> = decoder.decodeSerializableValue(listSerializer)      // 解析原始 JSON 列表
        // Each entry must be a JSON object, because jsonObject throws otherwise. For example, a
        // list with the tags "button" and "hr" gives a Button and a plain AbstractElement, because
        // any tag not listed here, or a missing tag, falls back to the base serializer.
        return rawJson.map { jsonElement ->
            val tag = jsonElement.jsonObject["tag"]?.content
            val serializer: KSerializer<out AbstractElement> = when (tag) {
                "button" -> Button.serializer()
                "overflow" -> Overflow.serializer()
                "img" -> Image.serializer()
                "select_static" -> SelectMenu.serializer()
                "date_picker" -> DatePicker.serializer()
                else -> AbstractElement.serializer()
            }
            jsonUtil.decodeFromJsonElement(serializer, jsonElement)
        }
    }

    override fun serialize(encoder: Encoder, obj: List<AbstractElement>) {
        // The subtype is chosen by runtime type, so an element of a class not listed here is
        // encoded with only the base serializer.
        val jsonElements = obj.map { element ->
            when (element) {
                is Button -> jsonUtil.encodeToJsonElement(Button.serializer(), element)
                is Overflow -> jsonUtil.encodeToJsonElement(Overflow.serializer(), element)
                is Image -> jsonUtil.encodeToJsonElement(Image.serializer(), element)
                is SelectMenu -> jsonUtil.encodeToJsonElement(SelectMenu.serializer(), element)
                is DatePicker -> jsonUtil.encodeToJsonElement(DatePicker.serializer(), element)
                else -> jsonUtil.encodeToJsonElement(AbstractElement.serializer(), element)
            }
        }
        encoder.encodeSerializableValue(listSerializer, jsonElements)
    }
}
