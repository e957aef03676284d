/*
 * Provider contract for the current account and other users: reads the local account or syncs it
 * from the server, sends profile updates, fetches users by id and deletes stored user records by
 * id, BanLi id or phone number.
 */
package cn.valmeno.xrb.user.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

import im.valmeno.xrb.http.user.UserUpdateInfoQ
import im.valmeno.xrb.http.user.model.UserSelfInfo
import im.valmeno.xrb.msg.mo.AbstractBody

import java.io.IOException

interface UserService : IQtProvider {
    fun obtainMyAccountInfo(): MyAccountDTO?
    fun obtainSelfInfo(): MyAccountDTO?
    fun syncUserSelfInfo(): MyAccountDTO?

    @Throws(IOException::class)
    fun updateUserInfo(info: MyAccountDTO): UserSelfInfo?

    @Throws(IOException::class)
    fun updateMineInfo(info: UserUpdateInfoQ): UserSelfInfo?

    fun saveMyAccountInfo(info: MyAccountDTO)

    fun obtainUserFromServer(id: String): UserDTO?

    fun obtainUsersSync(ids: List<String>): List<UserDTO>?

    fun deleteUserInfoById(id: String)

    fun deleteUserInfoByBanLiId(banLiId: String)

    fun deleteUserInfoByPhoneNumber(phoneNumber: String)

    /**
     * Returns predicates keyed by an Int, each taking a String and a message body.
     */
    fun registerConverter(): Map<Int, (String, AbstractBody) -> Boolean>
}
