package im.valmeno.xrb.msg.mo.user

/**
 * 用户上线
 */
const val CMD_USER_ONLINE = 789
