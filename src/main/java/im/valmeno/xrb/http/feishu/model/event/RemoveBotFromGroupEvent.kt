/*
 * Serializable data for an event about a group chat, its owner and an operator, with nullable
 * fields defaulting to null so input may omit them.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

/**
 * Properties without defaults are required, so decoding fails when any of them is absent.
 */
@Serializable
data class RemoveBotFromGroupEvent(
  override val type: String,
  override val app_id: String,
  val chat_i18n_names: ChatI18nNames? = null,
  val chat_name: String,
  val chat_owner_employee_id: String? = null,
  val chat_owner_name: String,
  val chat_owner_open_id: String,
  val open_chat_id: String,
  val operator_employee_id: String? = null,
  val operator_name: String,
  val operator_open_id: String,
  val owner_is_bot: Boolean,
  val tenant_key: String
) : AbstractEvent() {
  companion object{
    /**
     * Compile-time constant event type string, readable without an instance.
     */
    const val TYPE = "remove_bot"
  }
}
