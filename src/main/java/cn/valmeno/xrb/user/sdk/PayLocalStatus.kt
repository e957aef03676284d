package cn.valmeno.xrb.user.sdk

/**
 * Maps each local activation-code state to an integer code, 0 to 2.
 */
enum class PayLocalStatus(val status: Int) {
    NO_ACTIVE_LICENSE(0),//无激活码
    VALID_NO_EXPIRE(1),//激活码永不过期
    VALID_EXPIRE(2),//激活码过期
}
