/*
 * Reports whether some installed activity can open the mix URL, the same check AuthActivity uses
 * to choose an external login page over its WebView.
 */
package cn.valmeno.lib.open.login

import app.login.config.OpenLoginConfig

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.Keep

@Keep
object QTAPIUtils {

    @Keep
    fun isInstalled(context: Context) : Boolean{
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(OpenLoginConfig.MixUrls.mixWebUrl))
        return intent.resolveActivity(context.packageManager) != null
    }
}
