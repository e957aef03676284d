package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

/**
 * 模块
 */
@Serializable(with = ModuleSerializer::class)
open class AbstractModule
