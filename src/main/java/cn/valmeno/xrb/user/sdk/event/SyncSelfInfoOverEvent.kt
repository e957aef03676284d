package cn.valmeno.xrb.user.sdk.event

/**
 * 同步个人信息完毕
 */
class SyncSelfInfoOverEvent
