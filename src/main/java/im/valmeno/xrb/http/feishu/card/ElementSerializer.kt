/*
 * Serializes a single card element, taking the concrete type from the JSON tag when decoding and
 * from the runtime class when encoding. Unlike ElementListSerializer, it decodes through the
 * decoder's own Json instance rather than jsonUtil.
 */
package im.valmeno.xrb.http.feishu.card

import im.valmeno.xrb.content
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

object ElementSerializer : KSerializer<AbstractElement> {
    // 获取列表的默认序列化器
    private val listSerializer = ListSerializer(JsonElement.serializer())
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun deserialize(decoder: Decoder): AbstractElement {
        val element = decoder.decodeSerializableValue(JsonElement.serializer()).jsonObject
        // The cast requires a JSON decoder, so decoding with any other format throws
        // ClassCastException here.
        val json = (decoder as JsonDecoder).json
        // An unknown or missing tag returns a new empty AbstractElement, so none of the object's
        // other fields are kept.
        return when (element["tag"]?.content) {
            "button" -> json.decodeFromJsonElement(Button.serializer(), element)
            "overflow" -> json.decodeFromJsonElement(Overflow.serializer(), element)
            "img" -> json.decodeFromJsonElement(Image.serializer(), element)
            "select_static" -> json.decodeFromJsonElement(SelectMenu.serializer(), element)
            "date_picker" -> json.decodeFromJsonElement(DatePicker.serializer(), element)
            else -> AbstractElement()
        }
    }

    /**
     * Encoding writes directly to the output with the matching subtype serializer, without
     * building an intermediate JSON element first.
     */
    override fun serialize(output: Encoder, obj: AbstractElement) {
        when (obj) {
            is Button -> Button.serializer().serialize(output, obj)
            is Overflow -> Overflow.serializer().serialize(output, obj)
            is Image -> Image.serializer().serialize(output, obj)
            is SelectMenu -> SelectMenu.serializer().serialize(output, obj)
            is DatePicker -> DatePicker.serializer().serialize(output, obj)
            else ->
                AbstractElement.serializer().serialize(output, obj)
        }
    }
}
