package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 看板卡片关注（或取消关注）
 *
 * @param kanbanId 看板ID
 * @param id 关注卡片ID
 * @param isWatch true：关注，false：取消关注
 * */
@Serializable
data class UserCardWatchUpdateMO(val kanbanId: String, val id: String, val isWatch: Boolean) : AbstractBody() {
    companion object {
        /**
         * Watch and unwatch share this command; only isWatch tells them apart.
         */
        const val CMD = 1002
        const val VER = 1
    }
}
