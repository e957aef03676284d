/*
 * Maps an account's WeChat authorization value to a database row keyed by account id.
 */
package cn.valmeno.xrb.login.service.model.local;

import im.valmeno.dbmanager.db.annotation.Column;

/**
 * 记录账号设置信息
 */

public class AccountSettingDO {
    @Column(isId = true, name = "id")
    private String accountId;
    @Column(name = "weChat_auth")
    private String weChatAuth;

}
