/*
 * Serializable base whose subclasses each carry a tag naming their component kind.
 */
package im.valmeno.xrb.http.feishu.model.action

import kotlinx.serialization.Serializable

// 交互组件抽象
@Serializable
abstract class AbstractAction {

    abstract val tag: String
}
