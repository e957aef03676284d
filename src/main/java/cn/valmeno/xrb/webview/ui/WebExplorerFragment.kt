/*
 * Shows a web page inside a fragment. The launch arguments go through WebExplorerFacade to produce
 * the URL and title. initViews builds the top bar and a KBWebView inside a QMUIWebViewContainer,
 * and the WebView and Chrome clients feed page progress and titles back to it. Progress travels as
 * Messages to ProgressHandler on the main looper, which animates the progress bar and resets it.
 * setupTopBar and setupWebView read facade.title and facade.url, so the arguments must be parsed
 * before the views are set up. As a WebHost, the fragment lets the JavaScript bridge run scripts
 * and reach the activity.
 */
package cn.valmeno.xrb.webview.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.ZoomButtonsController

import androidx.appcompat.app.AppCompatActivity

import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment
import cn.valmeno.xrb.base.ui.widget.webview.KBWebView
import cn.valmeno.xrb.webview.R

import com.qmuiteam.qmui.util.QMUILangHelper
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer

class WebExplorerFragment : KBLoginFragment(), WebHost {

    companion object {
        /**
         * @param bundle 见EXTRA_URL,EXTRA_TITLE,EXTRA_NEED_DECODE
         * @return WebExplorerFragment
         */
        fun newInstance(bundle: Bundle?): WebExplorerFragment {
            // The bundle becomes the fragment's arguments unchanged and may be null;
            // WebViewActivity passes its intent extras here.
            val fragment = WebExplorerFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun configureWebView(webView: WebView) {
            val webSettings = webView.settings
            // 不显示缩放控件
            webSettings.displayZoomControls = false
            // 通过反射替换 mZoomButtonsController，并隐藏其缩放控件
            try {
                // Where WebView has no such private field, NoSuchFieldException is thrown. That
                // exception and SecurityException are only printed, so turning off
                // displayZoomControls above is then the only effect.
                val field =
                    WebView::class.java.getDeclaredField("mZoomButtonsController")
                field.isAccessible = true
                val mZoomButtonsController =
                    ZoomButtonsController(webView)
                mZoomButtonsController.zoomControls.visibility =
                    View.GONE
                try {
                    field[webView] = mZoomButtonsController
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            } catch (ignored: SecurityException) {
                ignored.printStackTrace()
            } catch (ignored: NoSuchFieldException) {
                ignored.printStackTrace()
            }
        }
    }

    /**
     * Nullable so onDestroy can drop it. evaluateJavascript and the back button use safe calls, so
     * after that they do nothing with it.
     */
    private var webView: KBWebView? = null
    private lateinit var topBarLayout: QMUITopBarLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var webViewContainer: QMUIWebViewContainer
    /**
     * Lazy, so mLander is read only when the facade is first used.
     */
    private val facade: WebExplorerFacade by lazy { WebExplorerFacade(mLander.tag) }
    private val jsBridge: JavaScriptInterface by lazy { JavaScriptInterface(mLander.tag, this) }
    private val progressHandler by lazy { ProgressHandler(this) }

    /**
     * what=0 animates the bar from its current value toward arg1 over arg2 ms. what=1 resets the
     * bar to 0 and hides it, ignoring the args. If an animation finishes with the bar at exactly
     * 100, a what=1 is posted 500 ms later.
     */
    private class ProgressHandler(f: WebExplorerFragment) : WeakHandler<WebExplorerFragment>(f) {

        private var progressAnimator: ObjectAnimator? = null

        /**
         * Last target value. 0 means no load is showing progress; onPageStarted checks this before
         * starting, and onProgressChanged compares against it so the bar only moves forward.
         */
        var progress: Int = 0
            private set

        private var duration: Int = 0

        override fun onMessage(msg: Message, f: WebExplorerFragment) {

            when (msg.what) {
                0 -> {
                    progress = msg.arg1
                    duration = msg.arg2

                    f.progressBar.visibility = View.VISIBLE
                    val pa = progressAnimator
                    // Cancelling first keeps two animators from writing the bar at once. The new
                    // single-value animator starts from whatever value the bar currently has.
                    if (pa != null && pa.isRunning) {
                        pa.cancel()
                    }
                    progressAnimator = ObjectAnimator.ofInt(f.progressBar, "progress", progress)
                    progressAnimator?.setDuration(duration.toLong())
                    progressAnimator?.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Checks the bar itself rather than the target, so only an animation
                            // that actually reached 100 schedules the hide.
                            if (f.progressBar.progress == 100) {
                                sendEmptyMessageDelayed(1, 500)
                            }
                        }
                    })
                    progressAnimator?.start()
                }
                1 -> {
                    progress = 0
                    duration = 0
                    // Returning progress to 0 lets the next onPageStarted begin a new 30%
                    // animation.
                    f.progressBar.progress = 0
                    f.progressBar.visibility = View.GONE
                    val pa = progressAnimator
                    if (pa != null && pa.isRunning) {
                        pa.cancel()
                    }
                    progressAnimator = ObjectAnimator.ofInt(f.progressBar, "progress", progress)
                    progressAnimator?.setDuration(0)
                    progressAnimator?.removeAllListeners()
                }
                else -> {}
            }
        }

    }

    override fun getLayoutId(): Int = R.layout.fragment_webview_explorer

    /**
     * Fills in facade.url and facade.title, which setupWebView and setupTopBar read later.
     */
    override fun parseArguments(bundle: Bundle) {
        super.parseArguments(bundle)
        facade.parseBundle(bundle)
    }

    /**
     * WebView methods must be called on the UI thread, so the call is posted through
     * runOnUiThread. The result callback is null, so any value the script returns is dropped.
     */
    override fun evaluateJavascript(javaScript: String) {
        _mActivity.runOnUiThread {
            webView?.evaluateJavascript(javaScript, null)
        }
    }

    override fun lazyLoad() {

    }

    override val hostActivity: AppCompatActivity
        get() = _mActivity

    /**
     * The lateinit views are looked up before setupTopBar and setupWebView use them; reading them
     * any earlier throws UninitializedPropertyAccessException.
     */
    override fun initViews(view: View?) {
        super.initViews(view)
        topBarLayout = findView(R.id.topbar)
        progressBar = findView(R.id.progress_bar)
        webViewContainer = findView(R.id.webview_container)
        setupTopBar()
        setupWebView()
    }

    /**
     * Always false. The container therefore keeps fitsSystemWindows with a top margin of the top
     * bar height, and FragmentWebViewClient is built in non-fullscreen mode.
     */
    private fun isFullScreen(): Boolean {
        return false
    }

    /**
     * Exposes jsBridge to page scripts as window.KanbanJsBridge. The clients are attached before
     * loadUrl, so the first load's callbacks reach them.
     */
    private fun setupWebView() {
        val webView = KBWebView(context).also {
            it.addJavascriptInterface(jsBridge, "KanbanJsBridge")
            it.setDownloadListener(NoopDownloadListener)
            it.webChromeClient = createChromeClient()
            it.webViewClient = createWebViewClient()
            it.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
            it.requestFocus(View.FOCUS_DOWN)
            configureWebView(it)
        }

        this.webView = webView

        val isFullscreen = isFullScreen()
        webViewContainer.addWebView(this.webView!!, false)
        webViewContainer.setCustomOnScrollChangeListener(NoopScrollListener)

        // The cast requires the container's parent to be a FrameLayout; any other parent throws
        // ClassCastException here.
        val param = webViewContainer.layoutParams as FrameLayout.LayoutParams
        webViewContainer.fitsSystemWindows = !isFullscreen
        param.topMargin = if (isFullscreen) 0 else QMUIResHelper.getAttrDimen(context, R.attr.qmui_topbar_height)
        webViewContainer.layoutParams = param
        // facade.url is null when EXTRA_URL was absent or empty.
        webView?.loadUrl(facade.url)


    }

    /**
     * Back first walks the WebView history. It finishes the activity only when there is no page to
     * go back to or webView is null.
     */
    private fun setupTopBar() {
        topBarLayout.addLeftBackImageButton().setOnClickListener {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                _mActivity.finish()
            }
        }

        topBarLayout.setBackgroundColor(Color.WHITE)
        // An empty EXTRA_TITLE is ignored by applyTitle, so the title is left for the page
        // callbacks to supply.
        applyTitle(facade.title)
    }

    /**
     * Clearing webView after the container is destroyed makes later safe calls on it do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        webViewContainer.destroy()
        webView = null
    }

    /**
     * Message.obtain takes a message from the shared pool; ProgressHandler reads what, arg1 and
     * arg2 on the main looper.
     */
    private fun sendProgressMessage(what: Int, arg1: Int, arg2: Int) {
        val msg = Message.obtain()
        msg.what = what
        msg.arg1 = arg1
        msg.arg2 = arg2
        progressHandler.sendMessage(msg)
    }


    private fun createWebViewClient(): QMUIWebViewClient {
        return FragmentWebViewClient(isFullScreen())
    }

    private fun createChromeClient(): WebChromeClient {
        return FragmentChromeClient(this)
    }

    private inner class FragmentWebViewClient(isFullscreen: Boolean) :
        QMUIWebViewClient(isFullscreen, true) {

        /**
         * When nothing is in progress, the bar starts by animating from 0 to 30 over 500 ms. If
         * progress is already nonzero, a repeated page start does not restart it.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // facade.title also holds titles applied earlier, so once any title is set this branch
            // stops changing it; onReceivedTitle still does.
            if (QMUILangHelper.isNullOrEmpty(facade.title)) {
                applyTitle(view.title)
            }
            if (progressHandler.progress == 0) {
                sendProgressMessage(0, 30, 500)
            }
        }


        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Because what=1 ignores arg1 and arg2, this resets and hides the bar at once rather
            // than animating it to 100.
            sendProgressMessage(1, 100, 0)
            if (QMUILangHelper.isNullOrEmpty(facade.title)) {
                applyTitle(view.title)
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?,
        ) {
            super.onReceivedError(view, request, error)
        }
    }

    private class FragmentChromeClient(private val fragment: WebExplorerFragment) :
        WebChromeClient() {
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // 不支持全屏自定义视图，直接通知隐藏
            callback.onCustomViewHidden()
        }

        override fun onHideCustomView() {

        }

        /**
         * Forwards only increases. With progress at 30 from onPageStarted, a report of 20 is
         * ignored, while 60 animates the bar to 60 over 100 ms.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress > fragment.progressHandler.progress) {
                fragment.sendProgressMessage(0, newProgress, 100)
            }
        }

        /**
         * Applies without checking facade.title, so a title received from the page replaces one
         * given in the arguments. It passes view.title rather than the title parameter.
         */
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            fragment.applyTitle(view.title)
        }
    }

    /**
     * Null and empty titles are ignored, so they never blank the top bar. Storing the title in
     * facade.title is what the page-start and page-finish checks later see.
     */
    private fun applyTitle(title: String?) {
        title ?: return
        if (title == "") return
        facade.title = title
        topBarLayout.setTitle(facade.title)
    }
}
