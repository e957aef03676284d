/*
 * Maps one user in user_table to public fields keyed by accountId. MyAccountDO inherits these
 * columns and compares them across two copies.
 */
package cn.valmeno.xrb.user.service.model;

import androidx.annotation.Keep;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

@Table(name = "user_table")
@Keep
public class UserDO {
    @Column(isId = true, name = "id")
    public String accountId;

    @Column(name = "name")
    public String name;

    @Column(name = "ban_li_id")
    public String banLiId;

    @Column(name = "avatar")
    public String avatar;

    @Column(name = "mobile")
    public String mobile;

    @Column(name = "last_update_time")
    public long lastUpdateTime;
}
