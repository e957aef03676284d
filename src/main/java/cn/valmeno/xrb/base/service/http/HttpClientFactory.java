/*
 * Builds the OkHttp clients the app uses, each wrapped in an HttpManager. Static setup creates one
 * SSL configuration, which is also installed as the process-wide default for HttpsURLConnection,
 * and one Dispatcher that runs on ThreadHelper.backgroundPool. Every client starts from
 * HttpManager.SharedClient.client and adds a header interceptor followed by a signing interceptor,
 * so each request carries client headers and a Signature. HTTP DNS replaces normal host lookup
 * when the config flag is on. Two built clients are cached in static fields after their first
 * request.
 */
package cn.valmeno.xrb.base.service.http;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.log.RequestInterceptor;
import cn.valmeno.xrb.base.service.thread.ThreadHelper;
import cn.valmeno.xrb.base.service.utils.SslUtils;

import im.valmeno.httpmanager.HttpManager;
import im.valmeno.httpmanager.dns.HttpDns;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientFactory {
    /**
     * Filled on the first getClient call; later calls return it and ignore the Context they pass.
     */
    static HttpManager httpClient;
    /**
     * Filled on the first getSslClient call; unlike the plain client it also carries
     * RequestInterceptor, and later Contexts are ignored.
     */
    static HttpManager sslHttpClient;
    public final static Dns dns = new DnsResolver();
    public final static SslUtils.SslResult sslConfig = SslUtils.createSslConfig(new InputStream[]{}, null, null);
    public final static Dispatcher dispatcher;

    static {
        // 动态配置证书
        HttpsURLConnection.setDefaultSSLSocketFactory(sslConfig.socketFactory);
        // A single dispatcher is shared by every client built here, so their asynchronous calls
        // share one queue, its request limits and the background pool.
        dispatcher=new Dispatcher(ThreadHelper.backgroundPool);

        ConnectionPool connectionPool = new ConnectionPool(5, 1, TimeUnit.MINUTES);
    }

    @NonNull
    public static OkHttpClient.Builder newClientBuilder(Context context) {
        // newBuilder keeps the shared client's other settings and overrides only the dispatcher
        // and the SSL settings. Added interceptors run after any the shared client already has, in
        // the order added: headers first, then signing.
        OkHttpClient.Builder builder1 = HttpManager.SharedClient.client.newBuilder()
                .dispatcher(dispatcher)
                .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
                .addInterceptor(new HeaderInterceptor(context))
                .addInterceptor(new SignatureInterceptor(""));

        // The flag is read when the builder is made, so changing it later does not affect clients
        // that are already cached.
        if (AppConfig.enabledHttpDns) {
            builder1.dns(dns);
        }

        return builder1;
    }

    public static HttpManager getSslClient(Context context) {

        if (sslHttpClient == null) {
            OkHttpClient.Builder builder1 = HttpManager.SharedClient.client.newBuilder()

                    .dispatcher(dispatcher)
                    .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
                    .addInterceptor(new HeaderInterceptor(context))
                    .addInterceptor(new RequestInterceptor())
                    .addInterceptor(new SignatureInterceptor(""));
            if (AppConfig.enabledHttpDns) {
                builder1.dns(dns);
            }
            OkHttpClient client = builder1
                    .build();
            sslHttpClient = new HttpManager(client);
        }
        return sslHttpClient;
    }

    public static HttpManager getClient(Context context) {
        if (httpClient == null) {
            httpClient = createClient(context);
        }

        return httpClient;

    }


    @NonNull
    private static HttpManager createClient(Context context) {

        OkHttpClient client = newClientBuilder(context).build();

        return new HttpManager(client);
    }


    public static class DnsResolver implements Dns {

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            // Resolution is handed entirely to HttpDns; whatever address list or exception it
            // produces is what OkHttp works with for that host.
            return HttpDns.getInstance().lookup(hostname);
        }
    }


    /**
     * 设置头部增加客户端信息
     */
    public static class HeaderInterceptor implements Interceptor {
        /**
         * Kept for the life of the interceptor, and so for the life of any cached client, so that
         * AppConfig can be read on every request.
         */
        Context context;

        public HeaderInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The same userAgent value goes into both CLIENT and User-Agent. addHeader appends
            // rather than replaces, so a header of the same name already on the request is kept
            // alongside the new one.
            Request requestWithUserAgent = request.newBuilder()
                    .addHeader("CLIENT", AppConfig.getInstance(context).userAgent)
                    .addHeader("User-Agent", AppConfig.getInstance(context).userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }
}
