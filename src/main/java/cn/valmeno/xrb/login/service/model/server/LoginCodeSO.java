/*
 * Gson model of a login code response whose data carries only an int cooldown.
 */
package cn.valmeno.xrb.login.service.model.server;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.model.BaseNewSO;

import com.google.gson.annotations.SerializedName;

@Keep
public class LoginCodeSO extends BaseNewSO {

    @SerializedName("data")
    public Data data;


    public static class Data {
        @SerializedName("cooldown")
        public int cooldown;
    }

}
