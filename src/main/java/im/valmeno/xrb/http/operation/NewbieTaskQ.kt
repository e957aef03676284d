/*
 * Holds the HTTP method and relative path for the newbie task request.
 */
package im.valmeno.xrb.http.operation

class NewbieTaskQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "newbie/task"
    }
}
