package app.login.qtapi

import android.content.Context
import android.content.Intent
import android.net.Uri

import cn.valmeno.lib.open.login.AuthActivity
import cn.valmeno.lib.open.login.IQTAPI
import cn.valmeno.lib.open.login.IUIListener

import java.util.HashMap
import java.util.UUID

class QTApiImpl(private val appId: String) : IQTAPI {

    // Login requests waiting for a result, keyed by request id
    private val pendingRequests = HashMap<String, IQTAPI.LoginTask>()

    inner class PendingLogin(
            val requestId: String,
            val context: Context,
            @JvmField val listener: IUIListener
    ) : IQTAPI.LoginTask {

        // Builds the same launch intent as login does for this request's id, so running it reopens
        // AuthActivity for the same pending request.
        override fun run() {

            val intent = Intent(Intent.ACTION_VIEW).apply {

                setClass(context, AuthActivity::class.java)
                data = Uri.parse("valmeno://$appId.open.valmeno.cn/login").buildUpon()
                        .appendQueryParameter("appId", appId)
                        .appendQueryParameter("requestId", requestId)
                        .build()

            }
            context.startActivity(intent)
        }

    }

    override fun createTask(requestId: String): IQTAPI.LoginTask? {
        // Removing means each id yields its task at most once; a second call, or an unknown id,
        // returns null.
        return pendingRequests.remove(requestId)
    }

    override fun login(context: Context, listener: IUIListener) {

        val pending = PendingLogin(
                UUID.randomUUID().toString(),
                context,
                listener
        )

        // Registered before the activity starts so the id can be found when the result arrives.
        pendingRequests[pending.requestId] = pending

        val intent = Intent(Intent.ACTION_VIEW).apply {

            setClass(pending.context, AuthActivity::class.java)
            data = Uri.parse("valmeno://$appId.open.valmeno.cn/login").buildUpon()
                    .appendQueryParameter("appId", appId)
                    .appendQueryParameter("requestId", pending.requestId)
                    .build()

        }

        pending.context.startActivity(intent)

    }

}
