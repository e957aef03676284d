/*
 * Encodes and decodes a list of card modules as a JSON array, picking each element's concrete
 * serializer. On write, jsonUtil turns each module into a JsonElement according to its runtime
 * class. On read, the array is first parsed into JsonElements, and each element's "tag" field
 * picks the module class. Unrecognised classes or tags fall back to AbstractModule's own
 * serializer.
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

object ModuleListSerializer : KSerializer<List<AbstractModule>> {

    /**
     * Modules travel as raw JSON elements, so one generic list serializer handles the array
     * wrapper in both directions and also supplies the descriptor.
     */
    private val listSerializer = ListSerializer(JsonElement.serializer())

    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: List<AbstractModule>) {
        val elements = value.map { module ->
            when (module) {
                is Divider -> jsonUtil.encodeToJsonElement(Divider.serializer(), module)
                is Content -> jsonUtil.encodeToJsonElement(Content.serializer(), module)
                is ImageLayout -> jsonUtil.encodeToJsonElement(ImageLayout.serializer(), module)
                is Remark -> jsonUtil.encodeToJsonElement(Remark.serializer(), module)
                is Interactive -> jsonUtil.encodeToJsonElement(Interactive.serializer(), module)
                is Markdown -> jsonUtil.encodeToJsonElement(Markdown.serializer(), module)
                else -> jsonUtil.encodeToJsonElement(AbstractModule.serializer(), module)
            }
        }
        encoder.encodeSerializableValue(listSerializer, elements)
    }

    override fun deserialize(decoder: Decoder): List<AbstractModule> {
        val elements = decoder.decodeSerializableValue(listSerializer)
        return elements.map { element ->
            val tag = element.jsonObject["tag"]?.content
            // For example, {"tag":"hr"} decodes as Divider, {"tag":"div"} as Content and
            // {"tag":"note"} as Remark.
            val serializer: KSerializer<out AbstractModule> = when (tag) {
                "hr" -> Divider.serializer()
                "div" -> Content.serializer()
                "img" -> ImageLayout.serializer()
                "note" -> Remark.serializer()
                "action" -> Interactive.serializer()
                "markdown" -> Markdown.serializer()
                else -> AbstractModule.serializer()
            }
            // Each element is decoded with jsonUtil's settings rather than the outer decoder's.
            jsonUtil.decodeFromJsonElement(serializer, element)
        }
    }
}
