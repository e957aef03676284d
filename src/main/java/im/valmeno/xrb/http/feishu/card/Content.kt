/*
 * Describes a serializable card module tagged "div" that holds optional text, a list of fields and
 * one extra element of any AbstractElement subtype.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Content(
    val tag: String = TAG,
    val text: Text? = null,
    val fields: List<Field>? = null,
    // 附加元素按具体类型由 ElementSerializer 解析
    @Serializable(with = ElementSerializer::class)
    val extra: AbstractElement? = null
) : AbstractModule() {
    companion object{
        const val TAG = "div"
    }
}
