package cn.valmeno.xrb.base.service.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the application's meta-data from the manifest (SDK keys and ids).
 */
object ManifestMetaUtils {

    @JvmStatic
    fun getMetaData(context: Context, key: String): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
