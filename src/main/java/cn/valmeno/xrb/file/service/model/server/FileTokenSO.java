/*
 * Server response that Gson fills with temporary storage credentials: key id and secret, security
 * token, expiry, bucket, endpoint, base URL and key.
 */
package cn.valmeno.xrb.file.service.model.server;

import cn.valmeno.xrb.base.service.model.BaseNewSO;

import com.google.gson.annotations.SerializedName;

public class FileTokenSO extends BaseNewSO {

    @SerializedName("accessKeyId")
    public String accessKeyId;

    @SerializedName("accessKeySecret")
    public String accessKeySecret;

    @SerializedName("baseUrl")
    public String baseUrl;

    @SerializedName("bucket")
    public String bucket;

    @SerializedName("endpoint")
    public String endpoint;

    /**
     * Kept as the raw string, with no parsing or expiry check here.
     */
    @SerializedName("expiration")
    public String expiration;

    @SerializedName("key")
    public String key;

    @SerializedName("securityToken")
    public String securityToken;


}
