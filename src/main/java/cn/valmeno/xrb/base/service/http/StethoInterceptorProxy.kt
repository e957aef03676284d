/*
 * An OkHttp interceptor that sends requests through HttpManager's Stetho interceptor only when
 * AppConfig.debug is on or the needOpenStetho preference is true, and that preference is read
 * again on every request. Otherwise, or when no Stetho interceptor was created, the chain simply
 * proceeds with the unchanged request.
 */
package cn.valmeno.xrb.base.service.http

import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.SPService
import im.valmeno.httpmanager.HttpManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 用一个拦截器对接对接 stetho 拦截器
 */
class StethoInterceptorProxy : Interceptor {
    private val delegate = HttpManager.SharedClient.createStethoInterceptor()
    private val spService: SPService by lazy {
        ServiceRouter.getService(SPService::class.java)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (delegate != null) {
            val localOpenStethoConfig =
                spService.sharedPreferences.getBoolean("needOpenStetho", false)
            val response: Response? = if (AppConfig.debug || localOpenStethoConfig) {
                delegate.intercept(chain)
            } else {
                chain.proceedRequest()
            }
            // If either branch yields null, the fallback below proceeds the same request once
            // more.
            if (response != null) {
                return response
            }
        }
        return chain.proceedRequest()
    }

    private fun Interceptor.Chain.proceedRequest() = this.proceed(request())
}
