/*
 * Holds shared board constants: intent extra key names, cache and size limits, and hex colour
 * palettes. All are vars or arrays, so any caller can change them at runtime and every reader sees
 * the change.
 */
package cn.valmeno.xrb.board.sdk

object ThemeColors {
    object ExtraKeys {
        @JvmField
        var boardId: String = "boardId"
        @JvmField
        var boardThemeColor: String = "boardThemeColor"
    }

    object CacheConfig {
        var pageLimit : Int = 100
        var maxCount : Int = 9
        /**
         * 1024 * 1024 * 1024 is 1,073,741,824, which still fits in Int; one more factor of two
         * would overflow.
         */
        var maxSize : Int = 1024 * 1024 * 1024
        var maxBytes : Int = 10 * 1024 * 1024
        @JvmField
        var maxTextLength : Int = 256
        @JvmField
        var maxImageSize : Int = 512
        @JvmField
        var maxFileSize : Int = 512
        @JvmField
        var maxVideoSize : Int = 512
        @JvmField
        var maxCacheSize : Int = 1024 * 10
        @JvmField
        var maxTagCount : Int = 50
        @JvmField
        var GROUP_NAME_MAX_LENGTH : Int = 20
        @JvmField
        var maxSegmentLength : Int = 4096
        @JvmField
        var thumbnailSize : Int = 3 * 1024
        @JvmField
        var avatarSize : Int = 3 * 1024
        @JvmField
        var maxRetryCount : Int = 1000
        @JvmField
        var maxAudioSize : Int = 512
        @JvmField
        var maxDocumentSize : Int = 512
        @JvmField
        var maxPreviewSize : Int = 512
        @JvmField
        var maxIconSize : Int = 512
    }

    /**
     * boardColors has ten entries, lightColors nine and darkColors three; indexing one palette by
     * another's size goes out of bounds.
     */
    var boardColors: Array<String> = arrayOf(
        "#FFCB0E",
        "#FF880D",
        "#FF9F9F",
        "#FF4E42",
        "#994FE1",
        "#83CF5C",
        "#11AFA7",
        "#68C0EF",
        "#168BE8",
        "#193883"
    )

    val lightColors: Array<String> = arrayOf(
        "#FF9F9F",
        "#85B3ED",
        "#6CAF78",
        "#B4A1E2",
        "#71C9CB",
        "#4A846D",
        "#F08A5D",
        "#EAB86B",
        "#4A5F96"
    )


    val darkColors: Array<String> = arrayOf(
        "#F6AF05",
        "#F55654",
        "#5565FB"
    )


}
