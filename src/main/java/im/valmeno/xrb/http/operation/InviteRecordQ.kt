/*
 * Holds the HTTP method and relative path for the invite record request.
 */
package im.valmeno.xrb.http.operation

class InviteRecordQ {
	companion object {
		const val METHOD = "GET"
		const val URL = "invite/record"
	}
}
