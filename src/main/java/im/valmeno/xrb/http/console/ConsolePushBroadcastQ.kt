/*
 * Serializable body of the console broadcast push request, with its endpoint path and HTTP method.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

/**
 * @Brief 后台 - 广播推送
 */
@Serializable
data class ConsolePushBroadcastQ(
	var title: String,
	var body: String,
	var image: String,
	var url: String
) {
	companion object {
		const val URL = "console/push/broadcast"
		const val METHOD = "POST"
	}
}
