/*
 * Wraps Umeng SDK setup and reads the app key and push secret from manifest meta-data on each
 * call. preInitSdk registers both values with PushAgent and pre-initializes UMConfigure on the
 * "Umeng" channel. initSdk enables SDK logging according to the debug flag and then fully
 * initializes UMConfigure as a phone device with the same key, channel and secret.
 */
package cn.valmeno.xrb.push.service

import android.content.Context
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.ManifestMetaUtils
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent

object PushSdk {
    fun initSdk(context: Context) {
        UMConfigure.setLogEnabled(AppConfig.debug)
        val umengAppkey = ManifestMetaUtils.getMetaData(context, "UMENG_APPKEY")
        val umengPushSecret = ManifestMetaUtils.getMetaData(context, "UMENG_PUSH_SECRET")
        UMConfigure.init(
            context, umengAppkey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, umengPushSecret
        )
        QtLog.logError("PushHelper init，umengAppkey = $umengAppkey")
    }

    fun preInitSdk(context: Context) {
        val umengAppkey = ManifestMetaUtils.getMetaData(context, "UMENG_APPKEY")
        PushAgent.setup(context,umengAppkey,ManifestMetaUtils.getMetaData(context, "UMENG_PUSH_SECRET"))
        QtLog.logError("PushHelper preInit：$umengAppkey")
        UMConfigure.preInit(context, umengAppkey, "Umeng")
    }
}
