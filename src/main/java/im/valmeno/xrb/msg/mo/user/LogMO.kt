package im.valmeno.xrb.msg.mo.user

/** 提交日志 */
const val CMD_LOG_UPLOAD_IOS = 1300
