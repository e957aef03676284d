package cn.valmeno.xrb.user.sdk.event

import cn.valmeno.xrb.user.sdk.MyAccountDTO

/**
 * 当个人信息变化时，post的消息
 */
class UpdateInfoEvent(val updateType: Int, val myAccountDTO: MyAccountDTO)
