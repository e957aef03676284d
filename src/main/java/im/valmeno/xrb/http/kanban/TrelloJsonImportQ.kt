/*
 * A class with no fields; its companion names the HTTP method and URL.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
class TrelloJsonImportQ {
    companion object {
        const val METHOD = "POST"
        const val URL = "trello/json"
    }
}
