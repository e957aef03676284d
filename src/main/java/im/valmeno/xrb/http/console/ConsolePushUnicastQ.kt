/*
 * Serializable console unicast push request, aimed only at the accounts listed in accountIds.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

/**
 * @Brief 后台 - 单播推送
 */
@Serializable
data class ConsolePushUnicastQ(
	var accountIds: List<String>,
	var title: String,
	var body: String,
	var image: String,
	var url: String
) {
	/**
	 * Endpoint path and HTTP verb for this request.
	 */
	companion object {
		const val URL = "console/push/unicast"
		const val METHOD = "POST"
	}
}
