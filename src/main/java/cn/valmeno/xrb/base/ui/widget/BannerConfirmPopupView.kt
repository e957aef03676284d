/*
 * Shows a centered popup with a paged banner of PayFunctionInfo items, a title, a price line with
 * a clickable trailing phrase, and a confirm button. Tapping the phrase or the button starts a
 * ticket request over HTTP on a coroutine scope owned by the popup. That request reports loading,
 * success or error through LiveData, which is observed with the supplied owner. While loading, a
 * tip dialog is shown; on success the ticket is passed to a webview route through ARouter.
 * setBannerDataList must be called with a non-null list before the popup is created, and the job
 * is cancelled on dismiss and destroy.
 */
package cn.valmeno.xrb.base.ui.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.api.TicketApi
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.R
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.helper.PayBannerAdapter
import cn.valmeno.xrb.base.ui.helper.PayFunctionInfo
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.user.UserFunctionTicketQ
import im.valmeno.xrb.http.user.UserFunctionTicketR
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BannerConfirmPopupView(
    context: Context,
    private val owner: LifecycleOwner,
    private val serviceToken: String,
) : CenterPopupView(context) {
    private var confirmListener: OnConfirmListener? = null
    private var title: String? = null
    private var confirmText: String? = null
    private lateinit var mTvTitle: TextView
    private var bannerDataList: List<PayFunctionInfo>? = null
        get() {
            if (field == null) {
                return null
            }
            return field
        }
    private lateinit var mBanner: Banner<PayFunctionInfo, PayBannerAdapter>
    private lateinit var mIndicator: CircleIndicator
    private lateinit var mTvContent: TextView
    private lateinit var mTvConfirm: TextView
    private var mTipDialog: QMUITipDialog? = null

    //默认选中
    var currentItem = 0
    override fun getImplLayoutId(): Int {
        return R.layout.xpopup_dialog_banner_view
    }

    /**
     * On tablets the width is capped at 297dp; on other devices the popup library's default
     * maximum applies.
     */
    override fun getMaxWidth(): Int {
        return if (DeviceUtils.isTablet(context)) {
            DensityUtils.dp2px(context, 297f)
        } else {
            super.getMaxWidth()
        }
    }

    override fun onCreate() {
        super.onCreate()
        mTvTitle = findViewById(R.id.tv_title)
        mBanner = findViewById(R.id.banner)
        mIndicator = findViewById(R.id.indicator)
        mTvContent = findViewById(R.id.tv_content)
        mTvConfirm = findViewById(R.id.tv_confirm_btn)
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.text = title
        }
        // Both spans cover only the appended phrase, starting at the end of the first string and
        // ending at the end of the builder.
        val description = "仅需9元/月，"
        val descriptionArea = "了解高级版"
        val ssbText = SpannableStringBuilder(description)
        ssbText.append(descriptionArea)
        ssbText.setSpan(
            object : ClickableSpan() {
                // Passes true so the webview route receives the introduce flag instead of the
                // plain purchase flow.
                override fun onClick(widget: View) {
                    observeTicket(true)
                }

                // Drops the default link underline, so the phrase is marked only by the color span
                // below.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            },
            ssbText.length - descriptionArea.length,
            ssbText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssbText.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.kb_app_color)),
            ssbText.length - descriptionArea.length,
            ssbText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mTvContent.text = ssbText
        // Without LinkMovementMethod the TextView does not dispatch touches to the ClickableSpan.
        mTvContent.movementMethod = LinkMovementMethod.getInstance()
        if (!TextUtils.isEmpty(confirmText)) {
            mTvConfirm.text = confirmText
        }
        // The ticket request uses the banner page showing at the moment of the click, and the
        // listener is notified without waiting for the request's result.
        mTvConfirm.setOnClickListener {
            observeTicket()
            confirmListener?.onConfirm()
            if (popupInfo.autoDismiss) dismiss()
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // Throws NullPointerException if setBannerDataList was never called or was given null.
        val localBannerDataList = bannerDataList!!
        if (currentItem < 0) {
            currentItem = 0
        }
        if (currentItem > localBannerDataList.size - 1) {
            // For an empty list size - 1 is -1, so coerceAtLeast(0) keeps the index at 0.
            currentItem = (localBannerDataList.size - 1).coerceAtLeast(0)
        }
        // The banner setup runs later from the view's message queue, after onCreate returns.
        post(Runnable {
            mBanner.setAdapter(
                PayBannerAdapter(
                    localBannerDataList
                )
            ).setCurrentItem(currentItem, false)
            mBanner.setIndicator(mIndicator, false)
            mBanner.setBannerGalleryEffect(15, 10)
        })
    }

    /**
     * Parent job of scope; cancelling it stops any ticket coroutine started by createTicket.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onDismiss() {
        super.onDismiss()
        job.cancel()
    }

    /**
     * Each call creates a fresh listing and registers new observers on owner, so those observers
     * stay active for as long as the owner's lifecycle does.
     */
    private fun observeTicket(introduce: Boolean = false) {
        // Reads the banner page showing when the ticket is requested; feature is null if that
        // item is not a PayFunctionInfo.
        val item = mBanner.adapter.getRealData(mBanner.currentItem) as? PayFunctionInfo
        val feature = item?.payFeatures?.key
        val listing = createTicket()
        // LOADING creates and shows a new tip dialog with an empty message; both the loaded and
        // error states dismiss it, and an error also shows its message as a toast when the message
        // is non-null.
        listing.state.observe(owner) {
            when {
                it == State.LOADING -> {
                    mTipDialog = TipDialogHelper.createTipDialog(context, "")
                    mTipDialog?.show()
                }

                it.isLoaded -> {
                    mTipDialog?.dismiss()
                }

                it.isError -> {
                    mTipDialog?.dismiss()
                    val msg = it.msg
                    if (msg != null) {
                        msg.showWarnToast(context)
                    }
                }
            }
        }
        // Fires once the ticket is posted, forwarding the ticket, the introduce flag and the
        // feature key, which may be null.
        listing.data.observe(owner) {
            ARouter.getInstance().build("/webview/explorer/index")
                .withString("EXTRA_URL", "${AppConfig.socketIo}/vip/#/pages/index/index")
                .withString("EXTRA_PAY_TICKET", it)
                .withBoolean("EXTRA_PAY_INTRODUCE", introduce)
                .withString("EXTRA_PAY_INTRODUCE_FEATURE", feature)
                .navigation(context)
        }
    }

    /**
     * Besides cancelling requests, it dismisses a tip dialog that is still showing so it does not
     * outlive the popup.
     */
    override fun destroy() {
        super.destroy()
        job.cancel()
        mTipDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * Returns at once; LOADING is posted from the main scope, then the call runs synchronously
     * with execute() on the IO dispatcher.
     */
    private fun createTicket(): DataListing<String> {
        val dataListing: MutableDataListing<String> = MutableDataListing()
        scope.launch {
            dataListing.state.postValue(State.LOADING)
            withContext(Dispatchers.IO) {
                val result = runCatching {
                    val baseRes: BaseRes<UserFunctionTicketR>? =
                        getWebViewApi().requestFunctionTicket(UserFunctionTicketQ(60)).execute().body()
                    // A null body raises APIServerException and a null ticket after checkError
                    // raises DataException; runCatching turns these and any network exception into
                    // State.error.
                    if (baseRes != null) {
                        baseRes.checkError()?.ticket
                            ?: throw DataException("BaseRes UserFunctionTicket data is null.")
                    } else {
                        throw APIServerException("BaseRes is null.")
                    }
                }
                // LOADED is posted before the data, so the state observer dismisses the dialog
                // before the navigation observer receives the ticket.
                result.onSuccess { content ->
                    dataListing.state.postValue(State.LOADED)
                    dataListing.data.postValue(content)
                }
                result.onFailure {
                    dataListing.state.postValue(State.error(it))
                }
            }
        }
        return dataListing
    }
    /**
     * The service is resolved with serviceToken on the first ticket request and then reused.
     */
    private val webViewApiLazy = lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java)
            .create(TicketApi::class.java)
    }
    private fun getWebViewApi() = webViewApiLazy.value

    /**
     * All three setters return this for chaining; bannerDataList and currentItem are read only in
     * onCreate, so they must be set before the popup is shown.
     */
    fun setConfirmListener(confirmListener: OnConfirmListener?): BannerConfirmPopupView {
        this.confirmListener = confirmListener
        return this
    }

    fun setBannerDataList(bannerDataList: List<PayFunctionInfo>?): BannerConfirmPopupView {
        this.bannerDataList = bannerDataList
        return this
    }

    fun setCurrentItem(item: Int): BannerConfirmPopupView {
        currentItem = item
        return this
    }

}
