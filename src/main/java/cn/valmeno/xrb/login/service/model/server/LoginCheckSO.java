/*
 * Gson model of a login check response. It adds to BaseNewSO's envelope a data object with the
 * issued access and refresh tokens, the account id, and a newAccount flag held as an int.
 */
package cn.valmeno.xrb.login.service.model.server;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.model.BaseNewSO;

import com.google.gson.annotations.SerializedName;

@Keep
public class LoginCheckSO extends BaseNewSO {

    @SerializedName("data")
    public Data data;

    @Keep
    public static class Data {
        @SerializedName("accessToken")
        public String accessToken;
        @SerializedName("accountId")
        public String accountId;
        @SerializedName("newAccount")
        public int newAccount;
        @SerializedName("refreshToken")
        public String refreshToken;
    }
}
