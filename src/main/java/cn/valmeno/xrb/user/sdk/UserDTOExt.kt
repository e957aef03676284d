/*
 * Converts a server-side UserSelfInfo into a MyAccountDTO, copying profile, WeChat, notice and
 * role fields.
 */
package cn.valmeno.xrb.user.sdk

import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.base.service.utils.avatar.AvatarGenerator

import im.valmeno.xrb.http.user.model.UserSelfInfo

fun UserSelfInfo.toMyAccountDTO() = MyAccountDTO(id).also {
    it.accountId = id
    it.name = name
    it.banLiId = banliNumber
    // An empty avatar is replaced by one generated from the name and id.
    if (avatar.isEmpty()) {
        it.avatar = AvatarGenerator.generateAvatar(name, id)
    } else {
        it.avatar = avatar
    }
    it.mobile = phone
    it.wxName = wxName
    it.wxOpenId = wxUnionId
    it.gmtCreate = gmtCreate
    // Stamped with the time of conversion, not a server value.
    it.lastUpdateTime = System.currentTimeMillis()
    // The ids are added to a new StringList, so the DTO does not hold the source's list.
    it.starKanbanIds = StringList().apply { addAll(this@toMyAccountDTO.starKanbanIds) }
    it.gmtNoticeCount = gmtNoticeCount
    it.unreadNoticeIds = StringList().apply { addAll(this@toMyAccountDTO.unreadNoticeIds) }
    it.role = role
}
