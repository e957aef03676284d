/*
 * Keyword type codes as compile-time integer constants; the serializable class itself declares no
 * properties, so it carries no serialized fields.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
class KeyWord {
    companion object {
        /**
         * Codes run consecutively from 1 through 8.
         */
        const val KEYWORD_TYPE_SHEN_HUA = 1
        const val KEYWORD_TYPE_BIG_BROTHER = 2
        const val KEYWORD_TYPE_BAO_GAN = 3
        const val KEYWORD_TYPE_XING_DONG = 4
        const val KEYWORD_TYPE_DA_GONG = 5
        const val KEYWORD_TYPE_SA_TUO = 6
        const val KEYWORD_TYPE_WU_XIAN = 7
        const val KEYWORD_TYPE_TIAN_XUAN = 8
    }
}
