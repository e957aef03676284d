package cn.valmeno.lib.open.login

import android.content.Context

import androidx.annotation.Keep

import app.login.qtapi.QTApiImpl

/**
 * One API per app id, so the auth page finds the requests that login started.
 */
@Keep
object QTAPIFactory {

    private val apis = HashMap<String, IQTAPI>()

    @JvmStatic
    @Synchronized
    fun getQtAPI(context: Context, appId: String): IQTAPI {
        return apis.getOrPut(appId) { QTApiImpl(appId) }
    }
}
