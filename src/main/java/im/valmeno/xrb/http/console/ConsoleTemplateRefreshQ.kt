/*
 * Empty console template refresh request; only its companion path and PUT method carry
 * information.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

/**
 * @Brief 后台 - 模版刷新
 */
@Serializable
class ConsoleTemplateRefreshQ {
	companion object {
		const val URL = "console/template/refresh"
		const val METHOD = "PUT"
	}
}
