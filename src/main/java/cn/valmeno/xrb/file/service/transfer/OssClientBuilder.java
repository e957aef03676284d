/*
 * Collects the endpoint and temporary STS credentials for Alibaba Cloud OSS and builds an
 * OSSClient from them. Setters only store values and return the builder for chaining. build()
 * reads the fields as they are when it runs, so every setter must come first.
 */
package cn.valmeno.xrb.file.service.transfer;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;

public class OssClientBuilder {

    Context context;

    String endpoint;

    String accessKeyId;

    String accessKeySecret;

    String securityToken;

    public OssClientBuilder(Context ctx) {
        context = ctx;
    }

    public OssClientBuilder setContext(Context ctx) {
        context = ctx;
        return this;
    }

    public OssClientBuilder setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
        return this;
    }

    public OssClientBuilder setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public OssClientBuilder setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public OssClientBuilder setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
        return this;
    }

    public OSSClient build() {

        // The key id, secret and security token are handed together to a provider for temporary
        // STS credentials.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        // Timeouts are in milliseconds: 15 × 1000 gives a 15 s connect timeout and 30 × 1000 a 30
        // s socket timeout.
        ClientConfiguration conf = new ClientConfiguration();
        // 连接超时
        conf.setConnectionTimeout(15 * 1000);
        // socket超时
        conf.setSocketTimeout(30 * 1000);
        // 最大并发请求数
        conf.setMaxConcurrentRequest(5);
        // 失败后最大重试次数
        conf.setMaxErrorRetry(3);
        // With HTTP DNS off, the endpoint host is resolved by the system resolver.
        conf.setHttpDnsEnable(false);
        // This static call turns off OSS SDK logging for the whole process, not only for this
        // client.
        OSSLog.disableLog();
        // Passing the application context keeps the client from holding an Activity given to the
        // constructor; a null context fails here.
        return new OSSClient(
                context.getApplicationContext(),
                endpoint,
                credentialProvider,
                conf);
    }
}
