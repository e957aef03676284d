/*
 * Carries one user's account, profile and selection flags between Android components as a
 * Parcelable. Identity rests on accountId alone, and equals and hashCode ignore every other field.
 * The change checks compare strings through isStringEquals, so null and empty count as the same
 * value. The parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package cn.valmeno.xrb.user.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 用户统一DTO
 */
public class UserDTO implements Parcelable {
    /**
     * 新增某些项目
     */
    public static final String ID_ADD = "plus";

    /**
     * 清空某项目的统一删除标识
     */
    public static final String ID_DELETE = "delete";

    /**
     * 无效的用户
     */
    public static final String ID_EMPTY_USER = "null";

    /**
     * 成员Id
     */
    private String accountId;

    /**
     * banLiId
     */
    private String banLiId;

    /**
     * 昵称
     */
    private String name;

    /**
     * 头像
     */
    private String avatar;

    private String mobile;

    private long lastUpdateTime = 0;

    /**
     * 前端选中使用
     */
    private boolean isChecked;

    /**
     * 是否是录入手机号
     */
    private boolean isPhoneNumber;

    /**
     * 邀请入库
     */
    private boolean isInvited;

    private String role;

    /**
     * Only the account id is set here; the other strings stay null and the flags false until
     * setters or the parcel constructor fill them.
     */
    public UserDTO(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Treats null and empty alike: null vs "" gives true and "a" vs "" gives false. Only when both
     * are non-empty does it reach equals, so that call never runs on a null string1.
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
     * avatarUpdate
     * @param userDTO userDTO
     * @return boolean
     */
    public boolean avatarUpdate(UserDTO userDTO) {
        // True when the avatars differ under isStringEquals: null against "" is no change, but two
        // different non-empty values are a change.
        return !isStringEquals(avatar, userDTO.avatar);
    }

    /**
     * Two DTOs with the same accountId are equal even when name, avatar or flags differ, which
     * matches hashCode keying on the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof UserDTO) {
            return accountId.equals(((UserDTO) obj).accountId);
        }
        return false;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBanLiId() {
        return banLiId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    /**
     * A null or empty id falls back to the identity hash, so such DTOs hash alike only when they
     * are the same object.
     */
    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(accountId)) {
            return super.hashCode();
        }
        return accountId.hashCode();
    }

    /**
     * 是否选中
     * @return boolean
     */
    public boolean isChecked() {
        return isChecked;
    }

    public boolean isInvited() {
        return isInvited;
    }

    /**
     * 是否是手机号录入的
     * @return boolean
     */
    public boolean isPhoneNumber() {
        return isPhoneNumber;
    }

    /**
     * judgeUpdate 更新判断
     * @param userDTO userDTO
     * @return boolean
     */
    public boolean judgeUpdate(UserDTO userDTO) {
        // Reports an update when the name differs, otherwise when the avatar differs; mobile, role
        // and the flags play no part.
        if (!isStringEquals(name, userDTO.name)) {
            return true;
        }
        return !isStringEquals(avatar, userDTO.avatar);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBanLiId(String banLiId) {
        this.banLiId = banLiId;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setInvited(boolean invited) {
        isInvited = invited;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(boolean phoneNumber) {
        isPhoneNumber = phoneNumber;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Prints only id, name and role; avatar, mobile and the flags are left out.
     */
    @Override
    public String toString() {
        return "UserDTO{" +
                "accountId='" + accountId + '\'' +
                ", name='" + name + '\'' +
                ", role=" + role +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This sequence is the wire format: five strings, the long, three flag bytes, then role. The
     * parcel constructor reads them back in the same order, so a new field must be added in both
     * places at the same position. Each boolean travels as one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountId);
        dest.writeString(this.banLiId);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.mobile);
        dest.writeLong(this.lastUpdateTime);
        dest.writeByte((byte) (this.isChecked ? 1 : 0));
        dest.writeByte((byte) (this.isPhoneNumber ? 1 : 0));
        dest.writeByte((byte) (this.isInvited ? 1 : 0));
        dest.writeString(this.role);
    }

    /**
     * Rebuilds a DTO by reading back exactly what writeToParcel wrote; any non-zero flag byte
     * counts as true.
     */
    protected UserDTO(Parcel in) {
        this.accountId = in.readString();
        this.banLiId = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.mobile = in.readString();
        this.lastUpdateTime = in.readLong();
        this.isChecked = in.readByte() != 0;
        this.isPhoneNumber = in.readByte() != 0;
        this.isInvited = in.readByte() != 0;
        this.role = in.readString();
    }

    /**
     * Lets Android recreate single instances and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Creator<UserDTO> CREATOR = new Creator<UserDTO>() {
        @Override
        public UserDTO createFromParcel(Parcel source) {
            return new UserDTO(source);
        }

        @Override
        public UserDTO[] newArray(int size) {
            return new UserDTO[size];
        }
    };
}
