package cn.valmeno.xrb.user.sdk

/**
 * 账号角色
 */
object UserRole {
    /** 用户 **/
    const val ROLE_USER = 1

    /** VIP用户 **/
    const val ROLE_VIP = 2

    /** 开发 **/
    const val ROLE_DEVELOP = 10

    /** 测试 **/
    const val ROLE_TEST = 11

    /** 运营 **/
    const val ROLE_OPERATION = 12

    /** 产品 **/
    const val ROLE_PRODUCT = 13
}
