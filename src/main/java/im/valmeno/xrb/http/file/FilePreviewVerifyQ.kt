/*
 * GET query for the file/preview/verify path, carrying only a token.
 */
package im.valmeno.xrb.http.file

data class FilePreviewVerifyQ(

    /** token **/
    val token: String
) {

    companion object {

        const val URL = "file/preview/verify"

        const val METHOD = "GET"
    }
}
