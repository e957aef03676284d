/*
 * Converts user data between the network models (User, UserSelfInfo), the database objects
 * (UserDO, MyAccountDO) and the SDK DTOs. Most conversions fill an empty avatar with one generated
 * from the name and id. The kanban and notice id lists are copied into new StringList instances
 * when entering a DO, so the DO does not share the source's list. Timestamps differ by path:
 * network data is stamped with the current time, while DO and DTO conversions carry the stored
 * value across.
 */
package cn.valmeno.xrb.user.service.model

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.base.service.utils.avatar.AvatarGenerator
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.UserDTO
import im.valmeno.xrb.http.user.model.User
import im.valmeno.xrb.http.user.model.UserSelfInfo

/**
 * Builds the cached row for another user from a server User, stamping lastUpdateTime with
 * AppContext's clock.
 */
fun User.generateUserDO(): UserDO {
    val data = UserDO()
    data.accountId = id
    data.name = name
    data.banLiId = banliNumber
    data.mobile = phone
    data.lastUpdateTime = AppContext.getCurrentTime()
    // Here the avatar may be null, so isNullOrEmpty is used. The self-info and DTO paths only
    // check isEmpty.
    if (avatar.isNullOrEmpty()) {
        data.avatar = AvatarGenerator.generateAvatar(name, id)
    } else {
        data.avatar = avatar
    }
    return data
}

/**
 * Maps the server's self-info into the stored account record, stamping lastUpdateTime with
 * System.currentTimeMillis rather than AppContext's clock.
 */
fun UserSelfInfo.toMyAccountDO() = MyAccountDO().apply {
    accountId = id
    name = this@toMyAccountDO.name
    banLiId = banliNumber
    avatar = if (this@toMyAccountDO.avatar.isEmpty()) {
        AvatarGenerator.generateAvatar(this@toMyAccountDO.name, id)
    } else {
        this@toMyAccountDO.avatar
    }
    mobile = phone
    wxName = this@toMyAccountDO.wxName
    wxOpenId = this@toMyAccountDO.wxUnionId
    gmtCreate = this@toMyAccountDO.gmtCreate
    this.lastUpdateTime = System.currentTimeMillis()
    // A fresh StringList is filled so later changes to the server list do not reach the stored
    // record.
    starKanbanIds = StringList().apply { this.addAll(this@toMyAccountDO.starKanbanIds) }
    this.gmtNoticeCount = this@toMyAccountDO.gmtNoticeCount
    this.unreadNoticeIds = StringList().apply { this.addAll(this@toMyAccountDO.unreadNoticeIds) }
    role = this@toMyAccountDO.role
}


/**
 * Exposes the stored account as a DTO and regenerates the avatar if the stored one is empty. The
 * two id lists are passed as the same instances, not copies.
 */
fun MyAccountDO.toMyAccountDTO() = MyAccountDTO(
    accountId = this.accountId,
    banLiId = this.banLiId,
    name = this.name,
    avatar = if (this.avatar.isEmpty()) {
        AvatarGenerator.generateAvatar(this.name, this.accountId)
    } else {
        this.avatar
    },
    mobile = this.mobile,
    wxName = this.wxName,
    wxOpenId = this.wxOpenId,
    gmtCreate = this.gmtCreate,
    lastUpdateTime = this.lastUpdateTime,
    role = this.role,
    starKanbanIds = this.starKanbanIds,
    gmtNoticeCount = this.gmtNoticeCount,
    unreadNoticeIds = this.unreadNoticeIds
)

/**
 * Copies fields unchanged, with no avatar fallback, so an empty stored avatar stays empty in the
 * DTO.
 */
fun UserDO.toUserDTO() =  UserDTO(this.accountId).apply {
    this.banLiId = this@toUserDTO.banLiId
    this.name = this@toUserDTO.name
    this.avatar = this@toUserDTO.avatar
    this.mobile = this@toUserDTO.mobile
    this.lastUpdateTime = this@toUserDTO.lastUpdateTime
}

/**
 * Only the five identity fields are copied, so lastUpdateTime and the other UserDO fields keep
 * their defaults.
 */
fun MyAccountDO.generateUserDO() = UserDO().apply {
    accountId = this@generateUserDO.accountId
    name = this@generateUserDO.name
    banLiId = this@generateUserDO.banLiId
    avatar = this@generateUserDO.avatar
    mobile = this@generateUserDO.mobile
}

/**
 * The inverse of toMyAccountDTO. It keeps the DTO's lastUpdateTime and copies both id lists into
 * new StringLists.
 */
fun MyAccountDTO.toMyAccountDO() = MyAccountDO().apply {
    accountId = this@toMyAccountDO.accountId
    name = this@toMyAccountDO.name
    banLiId = this@toMyAccountDO.banLiId
    avatar = if (this@toMyAccountDO.avatar.isEmpty()) {
        AvatarGenerator.generateAvatar(this@toMyAccountDO.name, this@toMyAccountDO.accountId)
    } else {
        this@toMyAccountDO.avatar
    }
    mobile = this@toMyAccountDO.mobile
    wxName = this@toMyAccountDO.wxName
    wxOpenId = this@toMyAccountDO.wxOpenId
    gmtCreate = this@toMyAccountDO.gmtCreate
    lastUpdateTime = this@toMyAccountDO.lastUpdateTime
    starKanbanIds = StringList().apply { this.addAll(this@toMyAccountDO.starKanbanIds) }
    gmtNoticeCount = this@toMyAccountDO.gmtNoticeCount
    unreadNoticeIds = StringList().apply { this.addAll(this@toMyAccountDO.unreadNoticeIds) }
    role = this@toMyAccountDO.role
}
