/*
 * Shows a web preview of one attachment on a board card. launch passes the card id, attachment id
 * and name as extras, and initView reads them back. initData then builds the progress handler, the
 * top bar and the web view, and afterInit starts loadPreviewUrl. loadPreviewUrl asks KanbanApi for
 * a preview URL on an IO thread and loads it into the web view on the main thread, or shows a
 * retry view on failure. Both web clients send what/progress messages to ProgressHandler, which
 * animates the progress bar and later resets and hides it.
 */
package cn.valmeno.xrb.board.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.webview.ui.WebExplorerFragment
import cn.valmeno.xrb.base.ui.widget.webview.KBWebView
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.facade.BaseObserver

import com.qmuiteam.qmui.util.QMUILangHelper
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.file.FilePreviewUrlR

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Every extra read in initView must be set before loadPreviewUrl runs from afterInit, because the
 * request uses cardId and attachmentId.
 */
class AttachmentPreviewActivity : KBLoginActivity() {



    private lateinit var mTopBarLayout: QMUITopBarLayout
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mWebViewContainer: QMUIWebViewContainer
    /**
     * This is nullable because onDestroy clears it, and the request callbacks use safe calls so
     * they do nothing once it is cleared.
     */
    private var webView: KBWebView? = null
    /**
     * Created in initData before setupWebView, so it exists when the web clients first post
     * progress.
     */
    private lateinit var mProgressHandler: ProgressHandler
    private lateinit var cardId:String
    private lateinit var attachmentId:String
    private lateinit var attachmentName:String
    /**
     * Kept as a field so both the success and the error callback can cancel the dialog the current
     * request opened.
     */
    private var loadingDialog: QMUITipDialog? = null
    /**
     * Holds the first non-empty page title that updateTitle receives; it stays null unless an
     * EXTRA_TITLE extra is present, which launch does not set.
     */
    private var title: String? = null
    /**
     * Set to false when a message with what 0 is handled and to true after a message with what 1
     * resets the bar.
     */
    private var progressHidden = false


    companion object Launcher {
        /**
         * These extra keys must match the ones initView reads.
         */
        fun launch(context: Context, cardId:String, attachmentId:String, attachmentName:String) {
            val intent = Intent(context, AttachmentPreviewActivity::class.java)
            intent.putExtra("CARD_ID", cardId)
            intent.putExtra("ATTACHMENT_ID", attachmentId)
            intent.putExtra("ATTACHMENT_NAME", attachmentName)
            context.startActivity(intent)
        }
    }



    /**
     * This is a nested class rather than an inner one, so it reaches the activity's private
     * handler and methods through the instance it is given.
     */
    class PreviewChromeClient(private val activity: AttachmentPreviewActivity) : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Only a report above the last target is forwarded, with a 100 ms animation, so the
            // bar never moves backwards. For example, after onPageStarted sets a target of 30, a
            // report of 20 is ignored and a report of 45 animates to 45.
            if (newProgress > activity.mProgressHandler.progress) {
                activity.sendProgressMessage(0, newProgress, 100)
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // Passes the view's current title rather than the title parameter.
            activity.updateTitle(view.title)
        }

        /**
         *  禁用网页上的全屏播放按钮
         */
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Calling onCustomViewHidden at once tells the WebView the custom view is already
            // closed, so page video never takes over the screen.
            callback.onCustomViewHidden()
        }

        override fun onHideCustomView() {}
    }

    /**
     * 自定义WebViewClient
     */
    inner class PreviewWebViewClient(fullscreen: Boolean) : QMUIWebViewClient(fullscreen, true) {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Sends what 1, which resets and hides the bar right away, even if the animation to
            // 100 has not yet queued its own delayed hide.
            sendProgressMessage(1, 100, 0)
            if (QMUILangHelper.isNullOrEmpty(title)) {
                updateTitle(view.title)
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (QMUILangHelper.isNullOrEmpty(title)) {
                updateTitle(view.title)
            }
            // Only when no target has been set yet does this push the bar to 30 over 500 ms, so it
            // moves before real progress arrives.
            if (mProgressHandler.progress == 0) {
                sendProgressMessage(0, 30, 500)
            }
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates it, which is the UI
     * thread in initData, so views can be touched in handleMessage.
     */
    inner class ProgressHandler : Handler() {

        /**
         * This is the target of the last message, not the bar's animated value;
         * PreviewChromeClient compares new progress against it.
         */
        var progress = 0
            private set
        private var duration = 0
        private var animator: ObjectAnimator? = null

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 显示进度条并推进到指定进度
                0 -> {
                    progressHidden = false
                    progress = msg.arg1
                    duration = msg.arg2
                    mProgressBar.visibility = View.VISIBLE
                    if (animator != null && animator!!.isRunning) {
                        animator!!.cancel()
                    }
                    // ofInt with a single value animates from the bar's current progress to the
                    // target through setProgress.
                    animator = ObjectAnimator.ofInt(mProgressBar, "progress", progress)
                    animator!!.duration = duration.toLong()
                    animator!!.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Only an animation that ends with the bar at 100 queues a hide 500 ms
                            // later, so the full bar stays briefly visible.
                            if (mProgressBar.progress == 100) {
                                sendEmptyMessageDelayed(1, 500)
                            }
                        }
                    })
                    animator!!.start()
                }
                // 重置并隐藏进度条
                1 -> {
                    progress = 0
                    duration = 0
                    mProgressBar.progress = 0
                    mProgressBar.visibility = View.GONE
                    if (animator != null && animator!!.isRunning) {
                        animator!!.cancel()
                    }
                    // The new animator is never started and has no listeners, so a later isRunning
                    // check sees it idle.
                    animator = ObjectAnimator.ofInt(mProgressBar, "progress", progress)
                    animator!!.duration = duration.toLong()
                    animator!!.removeAllListeners()
                    progressHidden = true
                }
            }
        }
    }

    /**
     * Called from afterInit and from the retry button; each call creates and shows a new loading
     * dialog.
     */
    private fun loadPreviewUrl() {

        this.loadingDialog = TipDialogHelper.createTipDialog(this, "", false)

        loadingDialog?.show()

        Observable.create(ObservableOnSubscribe<FilePreviewUrlR> { emitter ->
            try {

                // execute runs the request synchronously on the IO scheduler, and body is null
                // when there is no usable response body.
                val res:BaseRes<FilePreviewUrlR>? = ServiceRouter
                        .getService(lander.tag, HttpService::class.java)
                        .create(KanbanApi::class.java)
                        .getFilePreviewUrl(cardId, attachmentId)
                        .execute()
                        .body()

                // A null body becomes a DataException. This throw, and any thrown by checkError,
                // falls into the catch and reaches onError.
                emitter.onNext(res?.checkError() ?: throw DataException("Response Body is null."))

                emitter.onComplete()

            } catch (e: Throwable) {

                emitter.onError(e)
            }
        }).subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(object : BaseObserver<FilePreviewUrlR>() {

                    override fun onNext(filePreviewUrlR: FilePreviewUrlR) {
                        // The error root is hidden here because a retry may succeed after
                        // showErrorView made it visible.
                        loadingDialog?.cancel()
                        findViewById<View>(R.id.error_root)?.visibility = View.GONE
                        webView?.visibility = View.VISIBLE
                        webView?.loadUrl(filePreviewUrlR.url)

                    }

                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                        addDisposable(d)
                    }

                    override fun onError(e: Throwable) {
                        // After the base observer handles the error, the web view is swapped for
                        // the error view.
                        super.onError(e)
                        loadingDialog?.cancel()
                        webView?.visibility = View.GONE
                        showErrorView()
                    }
                })
    }

    override fun isWindowTranslucent(): Int {
        // Returns a layout resource id despite the method name.
        return R.layout.activity_attachment_preview
    }

    override fun preInit() {
        super.preInit()
        // Light mode suits the white top bar that setupTopBar sets.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun initView() {
        super.initView()
        title = intent.getStringExtra("EXTRA_TITLE")
        cardId = intent.getStringExtra("CARD_ID")
        attachmentId = intent.getStringExtra("ATTACHMENT_ID")
        attachmentName = intent.getStringExtra("ATTACHMENT_NAME")
    }

    override fun initData() {
        mProgressHandler = ProgressHandler()
        mTopBarLayout = findViewById(R.id.topbar)
        mProgressBar = findViewById(R.id.progress_bar)
        mWebViewContainer = findViewById(R.id.webview_container)
        setupTopBar()
        setupWebView()
    }

    override fun afterInit() {
        super.afterInit()
        loadPreviewUrl()
    }

    private fun setupTopBar() {
        // The back button only finishes this activity.
        mTopBarLayout.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBarLayout.setBackgroundColor(Color.WHITE)
        mTopBarLayout.setTitle(attachmentName)
    }

    /**
     * 实例化一个WebView并注册到层级中
     */
    private fun setupWebView() {
        val webView = KBWebView(this)
        val fullscreen = isFullscreen()
        mWebViewContainer.addWebView(webView, fullscreen)
        mWebViewContainer.setCustomOnScrollChangeListener { _, scrollX, scrollY, oldScrollX, oldScrollY -> onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY) }
        // isFullscreen returns false, so the container fits system windows and gets a top margin
        // of the top bar height, placing the page below the bar.
        mWebViewContainer.fitsSystemWindows = !fullscreen
        val layoutParams = mWebViewContainer.layoutParams as FrameLayout.LayoutParams
        layoutParams.topMargin = if (fullscreen) 0 else QMUIResHelper.getAttrDimen(this, R.attr.qmui_topbar_height)
        mWebViewContainer.layoutParams = layoutParams
        // The empty listener means downloads started by the page do nothing.
        webView.setDownloadListener { _, _, _, _, _ -> }
        webView.webChromeClient = createChromeClient()
        webView.webViewClient = createWebViewClient()
        webView.requestFocus(View.FOCUS_DOWN)
        // Applies the settings shared with WebExplorerFragment after both clients are set.
        WebExplorerFragment.configureWebView(webView)
        attachWebView(mWebViewContainer, webView)
        this.webView = webView
    }

    override fun initListener() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the container that owns the WebView and clears the field, so request callbacks
        // that arrive late hit null and skip.
        mWebViewContainer.destroy()
        webView = null
    }


    /**
     * Each view lookup is null-safe, so a layout missing any of these ids just skips that part.
     * The button reruns loadPreviewUrl through a throttled click listener.
     */
    fun showErrorView() {
        findViewById<View>(R.id.error_root)?.let {
            it.visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.iv_empty_icon)?.let {
            it.visibility = View.VISIBLE
            it.setImageResource(R.drawable.icon_empty_board)
        }
        findViewById<TextView>(R.id.tv_empty_text)?.let {
            it.visibility = View.VISIBLE
            it.text = "网络链接异常，请检查网络"
        }
        findViewById<AppCompatButton>(R.id.btn_empty)?.let {
            it.text = "刷新重试"
            setThrottledClickListener(it, Consumer<Any> {
                loadPreviewUrl()
            })
        }
    }



    // ================================ 以下为自定义方法 =========================================

    private fun updateTitle(title: String?) {
        // Null or empty titles are ignored, so a title that is already stored is not cleared.
        if (title != null && title != "") {
            this.title = title
        }
    }

    /**
     * 发送进度通信
     * what 为 0 时更新进度，为 1 时隐藏进度条
     */
    private fun sendProgressMessage(what: Int, p: Int, duration: Int) {
        // The what codes are the ones ProgressHandler handles: 0 with arg1 as the target and arg2
        // as the duration in ms, and 1 to reset and hide.
        val message = Message()
        message.what = what
        message.arg1 = p
        message.arg2 = duration
        mProgressHandler.sendMessage(message)
    }

    /**
     * 创建自定义ChromeClient
     */
    private fun createChromeClient(): WebChromeClient {
        return PreviewChromeClient(this)
    }

    /**
     * 创建自定义WebViewClient
     */
    private fun createWebViewClient(): QMUIWebViewClient {
        return PreviewWebViewClient(isFullscreen())
    }

    /**
     * 是否开启全屏功能
     */
    private fun isFullscreen(): Boolean {
        return false
    }

    /**
     * 滚动位置监听
     */
    private fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {}

    /**
     * This attach step is a no-op; setupWebView already added the view to the container.
     */
    private fun attachWebView(contain: QMUIWebViewContainer, webView: QMUIWebView?) {}



}
