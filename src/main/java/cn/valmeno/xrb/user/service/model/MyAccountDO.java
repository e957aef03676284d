/*
 * Extends the user row with account-only columns stored in my_account, such as WeChat fields,
 * notice bookkeeping, role and starred board ids. It also classifies which inherited or own field
 * differs between two copies.
 */
package cn.valmeno.xrb.user.service.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.model.StringList;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

@Table(name = "my_account")
@Keep
public class MyAccountDO extends UserDO {

    @Column(name = "wx_name")
    public String wxName;

    @Column(name = "create_time")
    public long gmtCreate;

    @Column(name = "openid")
    public String wxOpenId;

    @Column(name = "notice_clear_time")
    public long gmtNoticeCount;

    @Column(name = "unread_notice_ids")
    public StringList unreadNoticeIds;

    /**
     * 用户角色
     */
    @Column(name = "role")
    public int role = 1;

    /**
     *用户收藏看板集合
     */
    @Column(name = "star_board_ids")
    public StringList starKanbanIds;


    /**
     * Uses the same rule as UserDTO: two blank strings are equal, while one blank and one filled
     * string are not.
     */
    private boolean isStringEquals(String string1, String string2) {
        if (TextUtils.isEmpty(string1) && TextUtils.isEmpty(string2)) {
            return true;
        }

        if (!TextUtils.isEmpty(string1) && TextUtils.isEmpty(string2)) {
            return false;
        }

        if (TextUtils.isEmpty(string1) && !TextUtils.isEmpty(string2)) {
            return false;
        }

        return string1.equals(string2);
    }

    /**
     * Returns a code for the first field that differs, checked in the order name -1, banLiId -2,
     * avatar -3, mobile -4 and wxOpenId -5, or -6 when all five match. For example, equal names
     * with different avatars give -3 even if the mobiles differ too. wxName, role and the list
     * columns are never compared.
     */
    public int judgeUpdateType(MyAccountDO myAccountDO) {
        if (!isStringEquals(name, myAccountDO.name)) {
            return -1;
        }

        if (!isStringEquals(this.banLiId, myAccountDO.banLiId)) {
            return -2;
        }

        if (!isStringEquals(this.avatar, myAccountDO.avatar)) {
            return -3;
        }

        if (!isStringEquals(this.mobile, myAccountDO.mobile)) {
            return -4;
        }

        if (!isStringEquals(this.wxOpenId, myAccountDO.wxOpenId)) {
            return -5;
        }
        return -6;
    }
}
