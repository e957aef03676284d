package cn.valmeno.xrb.user.sdk.event

import cn.valmeno.xrb.user.sdk.UserDTO

/**
 * 用户信息更新
 *
 * @param isFromSetting 是否来源于个人设置，默认是[true]
 */
class UserInfoUpdateEvent(
        val userDTO: UserDTO,
        val isAvatarUpdate: Boolean,
        val isFromSetting: Boolean = true)
