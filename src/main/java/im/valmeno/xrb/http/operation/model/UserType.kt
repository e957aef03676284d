/*
 * Serializable user categories, where ALL_USER covers every user; kotlinx.serialization encodes
 * constants by name by default.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

/**
 *@Description: 用户类型
 */
@Serializable
enum class UserType {

    /**
     * 全部用户
     */
    ALL_USER,

    BANLI_USER,

    /**
     * 飞书用户
     */
    FEISHU_USER,

    /**
     * 钉钉用户
     */
    DINGTALK_USER
}
