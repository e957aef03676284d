/*
 * Fieldless serializable request pairing the GET method with the card file-download path.
 */
package im.valmeno.xrb.http.file

import kotlinx.serialization.Serializable

@Serializable
class FileDownloadFromCardQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "file/download/card"
    }
}
