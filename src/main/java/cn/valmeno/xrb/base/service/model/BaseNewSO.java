package cn.valmeno.xrb.base.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope {code, message, data}; subclasses add their own data field.
 */
public class BaseNewSO {

    @SerializedName("code")
    public Integer code;

    @SerializedName("message")
    public String message;

    public int getCode() {
        return code != null ? code : Integer.MIN_VALUE;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only code 0 is success.
     */
    public boolean isOk() {
        return code != null && code == 0;
    }
}
