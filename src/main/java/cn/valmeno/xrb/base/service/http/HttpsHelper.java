package cn.valmeno.xrb.base.service.http;

import cn.valmeno.xrb.base.service.utils.SslUtils;

import java.io.InputStream;

/**
 * The TLS settings of the app's clients: the system's trusted certificates.
 */
public class HttpsHelper {

    public static final SslUtils.SslResult sslParams = SslUtils.createSslConfig(new InputStream[]{}, null, null);
}
