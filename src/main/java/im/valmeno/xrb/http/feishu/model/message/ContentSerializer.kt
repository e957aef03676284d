package im.valmeno.xrb.http.feishu.model.message

import im.valmeno.xrb.http.feishu.card.CardStruct
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializer
import kotlinx.serialization.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializer(forClass = AbstractContent::class)
object ContentSerializer : KSerializer<AbstractContent> {
    /**
     * Decoding does not dispatch by subtype. Input is always read with AbstractContent's
     * serializer.
     */
    override fun deserialize(decoder: Decoder): AbstractContent {
        return decoder.decodeSerializableValue(AbstractContent.serializer())
    }

    @OptIn(InternalSerializationApi::class)
    override fun serialize(encoder: Encoder, value: AbstractContent) {
        // Dispatches on the runtime type so each listed subtype is written by its own serializer
        // with its own fields. Any other subtype is written by the serializer of its runtime class.
        when(value) {
            is TextContent -> TextContent.serializer().serialize(encoder, value)
            is ImageContent -> ImageContent.serializer().serialize(encoder, value)
            is GroupCardsContent -> GroupCardsContent.serializer().serialize(encoder, value)
            is CardStruct -> CardStruct.serializer().serialize(encoder, value)
            else -> @Suppress("UNCHECKED_CAST")
                (value::class.serializer() as KSerializer<AbstractContent>).serialize(encoder, value)
        }
    }
}
