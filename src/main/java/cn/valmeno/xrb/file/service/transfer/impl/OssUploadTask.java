/*
 * Uploads a local file to Alibaba Cloud OSS using a server-issued signature and reports the URL of
 * the stored object. applySignature sets the bucket, object key, base URL and OSSClient, and
 * together with setFile must precede start(). start() validates these fields, then sends files up
 * to 3 MiB in a single put and larger ones as a resumable multipart upload. Both paths share the
 * metadata, progress relay and error mapping, and keep the running OSSAsyncTask so cancel() can
 * stop it.
 */
package cn.valmeno.xrb.file.service.transfer.impl;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valmeno.xrb.base.service.utils.DbManagerUtils;
import cn.valmeno.xrb.file.service.transfer.AbstractUploader;
import cn.valmeno.xrb.file.service.transfer.OssClientBuilder;
import cn.valmeno.xrb.file.service.transfer.TransferCallback;
import cn.valmeno.xrb.file.service.transfer.Uploader;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import im.valmeno.httpmanager.HttpException;
import im.valmeno.xrb.http.file.FileUploadSignatureR;

import java.io.File;
import java.net.URLEncoder;

public class OssUploadTask extends AbstractUploader<FileUploadSignatureR, String> {

    /**
     * Directory for resumable upload records, taken from the path of the "oss_record" database
     * file and created on demand before each resumable upload.
     */
    private final String cacheDir;
    Context context;
    /**
     * This class keeps its own callback field, which setCallback and withCallback both fill and
     * every upload path reads.
     */
    TransferCallback<String> callback;
    OSSClient ossClient;
    String bucket;
    String objectKey;
    String baseUrl;
    /**
     * Handle of the OSS request in flight; each upload replaces it, so cancel() acts on the latest
     * one.
     */
    private OSSAsyncTask task;

    public OssUploadTask(Context context) {
        this.context = context;
        File dbFile = DbManagerUtils.getDbFile(context, "oss_record");
        cacheDir = dbFile.getAbsolutePath();
    }

    @NonNull
    private ObjectMetadata buildMetadata() {
        ObjectMetadata meta = new ObjectMetadata();
        // URLEncoder turns spaces into '+', so '+' is swapped for '%20' to fit the filename* form:
        // "my report.pdf" becomes UTF-8''my%20report.pdf. A literal '+' is already %2B, and the
        // file's own name is used when no fileName was set.
        meta.setContentDisposition("attachment;filename*=UTF-8''" + URLEncoder.encode(fileName != null ? fileName : file.getName()).replace("+", "%20"));
        meta.setContentType(contentType);
        // 2592000 s is 30 × 86400, i.e. 30 days of client caching.
        meta.setCacheControl("max-age=2592000");
        return meta;
    }

    @Override
    public Uploader setCallback(TransferCallback callback) {
        withCallback(callback);
        return this;
    }

    protected void uploadResumable() {
        ensureCacheDir();
        ResumableUploadRequest resumableUpload =
                new ResumableUploadRequest(bucket, objectKey, file.getPath(), cacheDir);
        resumableUpload.setDeleteUploadOnCancelling(false);
        // 3 × 1024 × 1024 = 3,145,728 bytes per part, the same figure start() uses as its
        // threshold, so a resumable upload always has at least two parts.
        resumableUpload.setPartSize(3 * 1024 * 1024);
        resumableUpload.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                if (callback != null) {
                    callback.onProgress(totalSize, currentSize);
                }
            }
        });
        resumableUpload.setMetadata(buildMetadata());
        task = ossClient.asyncResumableUpload(resumableUpload, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                if (callback != null) {
                    // The result's key is joined to baseUrl with a '/' only when baseUrl lacks
                    // one: "cdn/files/" and "cdn/files" with key "a.png" both give
                    // "cdn/files/a.png".
                    String url = baseUrl + result.getObjectKey();
                    String finalURL = baseUrl.endsWith("/") ? url : baseUrl + "/" + result.getObjectKey();
                    callback.onSuccess(finalURL);
                }
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                handleError(clientException, serviceException);
            }
        });
    }

    /**
     * Does nothing if no upload has been started yet.
     */
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    protected void ensureCacheDir() {
        File icl = new File(cacheDir);
        if (!icl.exists()) {
            icl.mkdirs();
        }
    }

    /**
     * Throws on the first missing item in a fixed order, so one problem is reported per call.
     * baseUrl is checked for empty as well as null, the others only for null.
     */
    protected void validate() throws HttpException {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new HttpException("Upload base url is empty.");
        }
        if (file == null) {
            throw new HttpException("File path is empty.");
        }
        if (ossClient == null) {
            throw new HttpException("OSS client is empty.");
        }
        if (bucket == null) {
            throw new HttpException("Bucket name is empty.");
        }
        if (objectKey == null) {
            throw new HttpException("Object key is empty.");
        }
    }

    @Override
    public void start() {
        try {
            validate();
        } catch (HttpException e) {
            // With no callback the validation error is thrown from start() as a RuntimeException
            // rather than dropped.
            if (callback != null) {
                callback.onFailure(e);
            } else {
                throw new RuntimeException(e);
            }
            return;
        }

        // Only files strictly larger than 3,145,728 bytes take the resumable path; a missing file
        // has length 0 and goes to a direct put.
        if (file.length() > 3 * 1024 * 1024) {
            uploadResumable();
        } else {
            uploadDirect();
        }
    }

    /**
     * Calling this again replaces the bucket, key, base URL and client with the new signature's
     * values.
     */
    public OssUploadTask applySignature(FileUploadSignatureR signature) {
        bucket = signature.getBucket();
        objectKey = signature.getKey();
        baseUrl = signature.getBaseUrl();
        OssClientBuilder builder = new OssClientBuilder(context);
        builder.setAccessKeyId(signature.getAccessKeyId());
        builder.setAccessKeySecret(signature.getAccessKeySecret());
        builder.setContext(context);
        builder.setEndpoint(signature.getEndpoint());
        builder.setSecurityToken(signature.getSecurityToken());
        ossClient = builder.build();
        return this;
    }

    public OssUploadTask withCallback(TransferCallback<String> callback) {
        this.callback = callback;
        return this;
    }

    protected void uploadDirect() {
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, file.getPath());
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (callback != null) {
                    callback.onProgress(totalSize, currentSize);
                }
            }
        });
        put.setMetadata(buildMetadata());
        task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (callback != null) {
                    // Unlike the resumable path, this URL uses the requested objectKey rather than
                    // the key in the result.
                    String url = baseUrl + objectKey;
                    String finalURL = baseUrl.endsWith("/") ? url : baseUrl + "/" + objectKey;
                    callback.onSuccess(finalURL);
                }
                String eTag = result.getETag();
                String requestId = result.getRequestId();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                handleError(clientException, serviceException);
            }
        });
    }

    /**
     * Merges the two OSS failure kinds into one HttpException. When both are present, the
     * service's raw message is kept with the client exception as the cause; otherwise whichever
     * one exists supplies both message and cause. Nothing is reported when no callback is set.
     */
    protected void handleError(ClientException clientException, ServiceException serviceException) {
        HttpException e;
        if (clientException != null && serviceException != null) {
            e = new HttpException(serviceException.getRawMessage(), clientException);
        } else {
            if (clientException != null) {
                e = new HttpException(clientException.getMessage(), clientException);
            } else if (serviceException != null) {
                e = new HttpException(serviceException.getMessage(), serviceException);
            } else {
                e = new HttpException("Unkown exception.");
            }
        }
        if (callback != null) {
            callback.onFailure(e);
        }
    }
}
