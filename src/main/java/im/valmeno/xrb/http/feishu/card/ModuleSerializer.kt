/*
 * Serializes a single card module by delegating to the serializer that matches its runtime class.
 * AbstractModule's generated serializer is the fallback. Reading looks at the module's "tag" field
 * to choose the class, and an unrecognised or missing tag yields a bare AbstractModule.
 */
package im.valmeno.xrb.http.feishu.card

import im.valmeno.xrb.content
import im.valmeno.xrb.jsonUtil
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.jsonObject

object ModuleSerializer : KSerializer<AbstractModule> {

    /**
     * Built without a builder block, this class descriptor declares no elements, so it gives
     * formats no field layout.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("im.valmeno.xrb.http.feishu.card.AbstractModule")

    override fun serialize(encoder: Encoder, value: AbstractModule) {
        // Each branch writes straight into the given encoder, unlike the list serializer, which
        // goes through JsonElement first.
        when (value) {
            is Divider -> Divider.serializer().serialize(encoder, value)
            is Content -> Content.serializer().serialize(encoder, value)
            is ImageLayout -> ImageLayout.serializer().serialize(encoder, value)
            is Remark -> Remark.serializer().serialize(encoder, value)
            is Interactive -> Interactive.serializer().serialize(encoder, value)
            is Markdown -> Markdown.serializer().serialize(encoder, value)
            else -> AbstractModule.serializer().serialize(encoder, value)
        }
    }

    override fun deserialize(decoder: Decoder): AbstractModule {
        val element = jsonUtil.parseToJsonElement(decoder.decodeString())
        val tag = element.jsonObject["tag"]?.content
        // Tags map as follows: hr to Divider, div to Content, img to ImageLayout, note to Remark,
        // action to Interactive and markdown to Markdown.
        return when (tag) {
            "hr" -> decoder.decodeSerializableValue(Divider.serializer())
            "div" -> decoder.decodeSerializableValue(Content.serializer())
            "img" -> decoder.decodeSerializableValue(ImageLayout.serializer())
            "note" -> decoder.decodeSerializableValue(Remark.serializer())
            "action" -> decoder.decodeSerializableValue(Interactive.serializer())
            "markdown" -> decoder.decodeSerializableValue(Markdown.serializer())
            else -> AbstractModule()
        }
    }
}
