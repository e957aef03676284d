/*
 * Holds one account's token set, both as a row in the "token" table keyed by id and as a Gson
 * object. Both tokens are stored with isEncrypt set. expires holds the JWT exp claim in epoch
 * seconds, filled in by TokenServiceImpl.fillExpires.
 */
package cn.valmeno.xrb.login.service.token;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

@Table(name = "token")
@Keep
public class Token {
    @Column(name = "id", isId = true)
    @SerializedName("id")
    public String id;

    @Column(name = "accessToken", isEncrypt = true)
    @SerializedName("accessToken")
    public String accessToken;

    @Column(name = "refreshToken", isEncrypt = true)
    @SerializedName("refreshToken")
    public String refreshToken;

    @Column(name = "expires")
    @SerializedName("expires")
    public long expires;

    public Token() {

    }

    public Token(String id) {
        this.id = id;
    }

}
