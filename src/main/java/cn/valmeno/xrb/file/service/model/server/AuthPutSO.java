/*
 * Server response whose JSON "data" field carries a FileUploadSignatureQ, added to the BaseNewSO
 * fields.
 */
package cn.valmeno.xrb.file.service.model.server;

import cn.valmeno.xrb.base.service.model.BaseNewSO;

import com.google.gson.annotations.SerializedName;

import im.valmeno.xrb.http.file.FileUploadSignatureQ;

/**
 * @Description: 云服务上传权限
 */
public class AuthPutSO extends BaseNewSO {

    @SerializedName(value = "data")
    public FileUploadSignatureQ data;

}
