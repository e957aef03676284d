/*
 * Runs the login flow for one request: the launch intent carries appId and requestId. The activity
 * either opens the login page or, when the intent has isResponse=true, reads the result from its
 * query. The login page goes to an external app if one handles the mix URL, and otherwise to a
 * WebView whose JsBridge calls back into onPutAuthCode and onClose. Every outcome goes through
 * processAuthResult, which fetches the request's task from the QTAPI and posts it a
 * LoginCallbackTask before finishing.
 */
package cn.valmeno.lib.open.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity

import app.login.callback.LoginCallbackTask
import app.login.config.OpenLoginConfig
import app.login.js.JsWebViewHelper
import cn.valmeno.lib.open.login.webview.JsBridge

import java.util.concurrent.atomic.AtomicInteger

@Keep
class AuthActivity : AppCompatActivity(), JsBridge.BridgeListener {

    // States of the external login page: started, waiting for result, resumed, then paused
    object PageStatus {

        val ready = 0

        val waitForResult = 1

        val running = 2

        val suspended = 3
    }

    /**
     * Moves from ready to waitForResult on launching the external page, to running on the next
     * onResume, and to suspended on onPause; a resume while suspended counts as a cancel.
     */
    var pageStatus = AtomicInteger(PageStatus.ready)

    lateinit var appId: String
    lateinit var requestId: String
    lateinit var webViewHelper:JsWebViewHelper

    override fun onClose() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        processIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        // Each new intent is routed like the first one, so a callback URI with isResponse=true
        // delivers the result here.
        processIntent(intent!!)
        super.onNewIntent(intent)
    }

    override fun onPause() {
        pageStatus.compareAndSet(PageStatus.running, PageStatus.suspended)
        super.onPause()
    }

    override fun onPutAuthCode(authCode: String?) {
        val responseCode = 1
        processAuthResult(responseCode, authCode, null, null)
    }

    override fun onResume() {
        // Example: the external page comes to the front and onPause moves running to suspended. If
        // the user returns without a response intent, this reports cancel code 2. If a response
        // already arrived, its processAuthResult removed the task, so this call finds none and
        // nothing is delivered twice.
        if (pageStatus.get() == PageStatus.suspended) {
            val userCanceled = 2
            processAuthResult(userCanceled, null, null, null)
        }
        pageStatus.compareAndSet(
                PageStatus.waitForResult,
                PageStatus.running
        )
        super.onResume()
    }

    fun onClickClose(v: View) {
        val userCanceled = 2
        processAuthResult(userCanceled,null,null,null)
        finish()
    }

    private fun getCallbackPageUti(): Uri {
        // The page returns to this activity's own launch URI with isResponse=true added, which
        // processIntent routes to processAuthResult.
        return intent.data.buildUpon().appendQueryParameter("isResponse", "true").build()
    }

    private fun loadLoginPage() {
        try {
            val authUrl =
                    Uri.parse(OpenLoginConfig.QrCodeUrls.authorizeUrl).buildUpon()
                            .appendQueryParameter("client_id", appId)
                            .appendQueryParameter("open_from", "appsdk")
                            .appendQueryParameter("uuid", requestId)
                            .appendQueryParameter("s_url", getCallbackPageUti().toString())
                            .build()

            // The authorize URL is nested as the url parameter of the mix URL, and both carry the
            // callback URI.
            val url = Uri.parse(OpenLoginConfig.MixUrls.mixWebUrl).buildUpon()
                    .appendQueryParameter("url", authUrl.toString())
                    .appendQueryParameter("from", "openSdk")
                    .appendQueryParameter("callbackPage", getCallbackPageUti().toString())
                    .build()

            val intent = Intent(Intent.ACTION_VIEW, url)

            // Falls back to the WebView page when no app resolves the URL, or when building or
            // starting it throws.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
                pageStatus.compareAndSet(
                        PageStatus.ready,
                        PageStatus.waitForResult
                )
            }else{
                loadWebLoginPage();
            }

        } catch (e: Exception) {
            e.printStackTrace()
            loadWebLoginPage();
        }
    }

    private fun processAuthResult(uri: Uri) {
        // Absent parameters become null.
        val responseCode = uri.getQueryParameter("responseCode")?.toInt()
        val authCode = uri.getQueryParameter("authCode")
        val errorMsg = uri.getQueryParameter("errorMessage")
        val errorCode = uri.getQueryParameter("errorCode")?.toInt()
        processAuthResult(responseCode, authCode, errorCode, errorMsg)
    }

    private fun processAuthResult(
            code: Int?,
            authCode: String?,
            errorCode: Int?,
            errorMsg: String?
    ) {
        val context = applicationContext
        val qtApi = QTAPIFactory.getQtAPI(context, appId)
        // Null when the id was never registered or its result was already delivered; the activity
        // finishes either way.
        val loginTask = qtApi.createTask(requestId)
        if (loginTask != null) {
            runOnUiThread(LoginCallbackTask(code, authCode, loginTask, errorCode, errorMsg))
        }
        finish()
    }

    private fun processIntent(intent: Intent) {
        appId = intent.data.getQueryParameter("appId")
        requestId = intent.data.getQueryParameter("requestId")

        "scheme:" + intent.data.scheme + ",host:" + intent.data.host
        // Defaults to false, so a launch intent without the flag starts a new login.
        val isResponse = intent.data.getBooleanQueryParameter("isResponse", false)
        if (isResponse) {
            processAuthResult(intent.data)
        } else {
            loadLoginPage()
        }
    }

    fun loadWebLoginPage(){
        // The theme is set before setContentView so it applies to the inflated layout.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
        setContentView(R.layout.activity_auth)

        val webView = findViewById<WebView>(R.id.web_auth)
        try{
            // This activity is the bridge listener, so the page's callbacks reach onPutAuthCode
            // and onClose.
            webViewHelper = JsWebViewHelper(webView,this)

            val qrCodeUrl = Uri.parse(OpenLoginConfig.QrCodeUrls.qrcodeUrl).buildUpon()
                    .appendQueryParameter("client_id", appId)
                    .appendQueryParameter("open_from", "appsdk")
                    .appendQueryParameter("s_url", getCallbackPageUti().toString())
                    .build().
                    toString()

            webView.loadUrl(qrCodeUrl);

        }catch (e:Exception){
            e.printStackTrace()
        }
    }


}
