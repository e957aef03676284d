/*
 * Persists one row per account in the "login_record" table, holding the account's phone, display
 * details, logout flag and last login time. LoginRecordDao reads and writes these rows.
 */
package cn.valmeno.xrb.login.service.model.local;

import androidx.annotation.Keep;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

@Table(name = "login_record")
@Keep
public class LoginRecord {

    /**
     * accountId is the primary key, so LoginRecordDao.saveOrUpdate overwrites an account's
     * existing row instead of adding a second one.
     */
    @Column(name = "accountId", isId = true)
    private String accountId;
    @Column(name = "phone")
    private String phone;
    @Column(name = "name")
    private String name;
    @Column(name = "avatar")
    private String avatar;
    @Column(name = "isLogout")
    private boolean isLogout;
    @Column(name = "banliAccount")
    private String banliAccount;
    /**
     * findLastLoginRecord orders the rows on this column and takes the first one.
     */
    @Column(name = "loginTime")
    private long loginTime;

    public LoginRecord() {

    }

    public String getAccountId() {
        return accountId;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isLogout() {
        return isLogout;
    }

    public String getBanliAccount() {
        return banliAccount;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLogout(boolean logout) {
        isLogout = logout;
    }

    public void setBanliAccount(String banliAccount) {
        this.banliAccount = banliAccount;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
