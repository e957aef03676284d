/*
 * Builds OkHttp clients for the login module. createClient keeps one client per TokenService hash
 * code in the process-wide ClientCache. It builds that client on the first call and, on later
 * calls, only points its AuthInterceptor at the service passed in. buildClient gives each client
 * its own in-memory cookies, 10-second timeouts and the shared SSL parameters. createDefaultClient
 * derives a client without auth from SharedClient, adds device headers, and runs async calls on
 * the background pool; both client types stop requests when no network is available.
 */
package cn.valmeno.xrb.login.service.http

import android.content.Context
import android.os.Build
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.http.HttpsHelper
import cn.valmeno.xrb.base.service.http.SignatureInterceptor
import cn.valmeno.xrb.base.service.http.StethoInterceptorProxy
import cn.valmeno.xrb.base.service.log.RequestInterceptor
import cn.valmeno.xrb.base.service.network.NetworkUtils
import cn.valmeno.xrb.base.service.service.TokenService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.login.service.interceptor.AuthInterceptor
import im.valmeno.httpmanager.MemoryCookieJar
import im.valmeno.httpmanager.HttpManager.SharedClient
import im.valmeno.httpmanager.dns.HttpDns
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class HttpClientFactory {

    fun createClient(tokenService: TokenService, context: Context): OkHttpClient {
        // The key is only the hash code, so two services with equal hash codes share one client,
        // and the AuthInterceptor ends up holding whichever service was passed last.
        val hashCode: Int = tokenService.hashCode()
        var client = ClientCache.clients[hashCode]
        if (client != null) {
            // 复用已缓存的客户端，并更新其中的 TokenService
            for (interceptor in client.interceptors()) {
                if (interceptor is AuthInterceptor) {
                    interceptor.setTokenService(tokenService)
                }
            }
        }
        if (client == null) {
            client = buildClient(
                context,
                tokenService,
                AuthInterceptor(tokenService)
            )
            ClientCache.clients[hashCode] = client
        }
        return client
    }

    /**
     * Application interceptors run in the order added: in debug builds RequestInterceptor sees the
     * call first, followed by the network check, the signature interceptor and auth. The Stetho
     * interceptor is a network interceptor, so it runs after all of them.
     */
    private fun buildClient(
        context: Context,
        service: TokenService,
        authInterceptor: AuthInterceptor
    ): OkHttpClient {
        val sslConfig = HttpsHelper.sslParams
        val builder = OkHttpClient.Builder()
            .cookieJar(MemoryCookieJar()).connectTimeout(10, TimeUnit.SECONDS)
            .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
            .readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS)
        if (AppConfig.HTTP_DNS_ENABLED) {
            builder.dns(HttpDns.getInstance())
        }
        if (AppConfig.DEBUG) {
            builder.addInterceptor(RequestInterceptor())
        }
        return builder
            .addNetworkInterceptor(StethoInterceptorProxy())
            .addInterceptor(NetworkCheckInterceptor(context))
            .addInterceptor(SignatureInterceptor(service.getId()))
            .addInterceptor(authInterceptor).build()
    }

    /**
     * newBuilder keeps SharedClient's settings but swaps in a dispatcher backed by
     * ThreadHelper.backgroundPool, so enqueued calls run there. Here RequestInterceptor, when
     * added, comes after the signature interceptor.
     */
    fun createDefaultClient(context: Context): OkHttpClient {
        val builder: OkHttpClient.Builder =
            SharedClient.client.newBuilder()
        builder.dispatcher(Dispatcher(ThreadHelper.backgroundPool))
            .addInterceptor(DeviceHeaderInterceptor(context))
            .addInterceptor(NetworkCheckInterceptor(context))
            .addInterceptor(SignatureInterceptor(""))
        if (AppConfig.HTTP_DNS_ENABLED) {
            builder.dns(HttpDns.getInstance())
        }
        if (AppConfig.DEBUG) {
            builder.addInterceptor(RequestInterceptor())
        }
        return builder.build()
    }

    class DeviceHeaderInterceptor(private val context: Context) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val newRequestBuilder = request.newBuilder()
            val client: String = AppConfig.getInstance(context).CLIENT
            // addHeader appends rather than replaces, so any value the request already carries for
            // these headers is kept alongside. User-Agent is the brand, model and OS release
            // joined by semicolons.
            newRequestBuilder.addHeader("CLIENT", client)
                .addHeader("User-Agent", this.userAgent())
            return chain.proceed(newRequestBuilder.build())
        }

        private fun userAgent(): String {
            val builder = StringBuilder()
                .append(Build.BRAND)
                .append(";")
                .append(Build.MODEL)
                .append(";")
                .append(Build.VERSION.RELEASE)
            return builder.toString()
        }
    }

    class NetworkCheckInterceptor(private val context: Context) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            if (NetworkUtils.isNetworkAvailable(context)) {
                return chain.proceed(chain.request())
            }
            // Thrown before chain.proceed, so nothing is sent when NetworkUtils reports no
            // connection.
            throw DataException(99999, "网络不可用")
        }
    }

    private object ClientCache {
        val clients: MutableMap<Int, OkHttpClient> = HashMap()
    }
}
