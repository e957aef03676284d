/*
 * String constants naming document kinds as bare words, unlike the prefixed "feishu.docs.doc"
 * default in the create request.
 */
package im.valmeno.xrb.http.feishu

object FeiShuDocsType {
    const val TYPE_BITABLE = "bitable"
    const val TYPE_DOC = "doc"
    const val TYPE_FILE = "file"
    const val TYPE_MINDNOTE = "mindnote"
    const val TYPE_SHEET = "sheet"
    const val TYPE_SLIDE = "slide"
}
