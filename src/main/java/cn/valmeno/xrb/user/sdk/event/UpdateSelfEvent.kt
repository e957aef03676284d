package cn.valmeno.xrb.user.sdk.event

import cn.valmeno.xrb.user.sdk.MyAccountDTO

/**
 * 个人信息更新事件
 */
class UpdateSelfEvent(val myAccountDTO: MyAccountDTO)
