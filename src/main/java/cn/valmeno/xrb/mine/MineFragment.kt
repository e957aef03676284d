/*
 * Builds the user's "mine" page: the account's name, number and avatar, an unread-notice badge, a
 * membership card driven by payment status, and a menu of entries that mostly hand off to the
 * facade. Account data is loaded in lazyLoad, and payment status is observed there and re-synced
 * on every onResume. Both feed updateUserInfo and updatePayStatus, which write into views bound in
 * initViews, so those views must be bound before any update runs. EventBus is registered in
 * parseArguments and unregistered in onDestroy; in between it delivers profile edits and
 * guide-video download results. The guide video flows from a storage permission request to either
 * a cached file path in KVService or a download, then to openVideo.
 */
package cn.valmeno.xrb.mine

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.utils.DateUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.base.ui.widget.DigitalMsgStyler
import cn.valmeno.xrb.base.ui.widget.DigitalMsgView
import cn.valmeno.xrb.base.ui.widget.RoundImageView
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.file.service.model.DownloadSuccessEvent
import cn.valmeno.xrb.file.service.model.FailureInfo
import cn.valmeno.xrb.mine.facade.MineFacade
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.PayLocalStatus
import cn.valmeno.xrb.user.sdk.event.UpdateInfoEvent
import cn.valmeno.xrb.user.sdk.event.UpdateSelfEvent
import com.allen.library.SuperButton
import com.bumptech.glide.request.RequestOptions
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.permission.QTPermission
import im.valmeno.xrb.http.user.UserPaySyncR
import io.reactivex.Observer
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All view fields are lateinit and assigned only in initViews; reading one earlier throws
 * UninitializedPropertyAccessException.
 */
class MineFragment : KBLoginFragment() {
    private lateinit var ivMessage: ImageView
    private lateinit var digitalMsgView: DigitalMsgView
    private lateinit var ivAvatar: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvBanliNumber: TextView


    private lateinit var rlVipRoot: QMUIRelativeLayout
    private lateinit var ivPaymentStatus: RoundImageView
    private lateinit var tvPaymentStatus: TextView
    private lateinit var tvPaymentDescribe: TextView
    private lateinit var btnGoPay: SuperButton

    /**
     * Created on first access, so mLander.tag is read then rather than when the fragment is
     * constructed.
     */
    private val facade: MineFacade by lazy {
        MineFacade(mLander.tag)
    }


    /**
     * loadingDialog tracks ticket creation for the pay button and downloadDialog tracks the
     * guide-video download; each is dismissed by the matching state or download event.
     */
    private var loadingDialog: QMUITipDialog? = null
    private var downloadDialog: QMUITipDialog? = null

    /**
     * A positive count shows the badge in compact style; zero or less hides it with GONE so it
     * takes no layout space.
     */
    private fun refreshMessageCount() {
        val count = facade.getUnreadNoticeCount()
        if (count > 0) {
            digitalMsgView.visibility = View.VISIBLE
            DigitalMsgStyler.applyCompactBadge(digitalMsgView, count)
        } else {
            digitalMsgView.visibility = View.GONE
        }
    }

    override fun lazyLoad() {
        // The consumer given to loadAccount updates the views only when accountId is non-empty,
        // while onNext below updates them for every emitted account, so updateUserInfo can run
        // more than once per load.
        facade.loadAccount(io.reactivex.functions.Consumer<MyAccountDTO> {
            if (it.accountId.isNotEmpty()) {
                updateUserInfo(it)
            }
        }).subscribe(object : Observer<MyAccountDTO> {
            override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                addDisposable(d)
            }

            override fun onNext(userDTO: MyAccountDTO) {
                updateUserInfo(userDTO)
            }

            override fun onError(e: Throwable) {
                // Failures are only logged; the views keep whatever they last showed.
                QtLog.logError("获取个人信息失败:${e.localizedMessage}")
            }

            override fun onComplete() {

            }

        })
        observePayStatus()
    }

    private fun observePayStatus() {
        // Observed with the fragment as lifecycle owner, so updates arrive only while it is
        // active.
        facade.obtainUserPayInfo().observe(this) { userPaySyncR ->
            updatePayStatus(userPaySyncR)
        }
    }

    /**
     * The path cached under "guide_video_path" is written only by onDownloadSuccess. If it is
     * null, empty or the file has been deleted, a download starts and a tip dialog waits for the
     * EventBus result instead of opening anything now.
     */
    private fun fetchGuideVideo() {
        val path =
            ServiceRouter.getService(mLander.tag, KVService::class.java).get("guide_video_path")
        if (path.isNullOrEmpty() || !File(path).exists()) {
            facade.downloadGuideVideo(_mActivity)
            downloadDialog = TipDialogHelper.createTipDialog(_mActivity, "", false)
            downloadDialog?.show()
            return
        }
        openVideo(path)
    }

    private fun requestStoragePermission() {
        // Only a permanent denial gets a popup; an ordinary denial does nothing, and the user can
        // tap the entry again.
        QTPermission.with(this).permission(storagePermissions).onGranted {
            fetchGuideVideo()
        }.onDenied {
            // 如果是被永久拒绝, 提示用户去设置中授予权限
            if (QTPermission.hasAlwaysDeniedPermission(_mActivity, it)) {
                val confirmPopupView = TwoBtnConfirmPopupView(_mActivity)
                confirmPopupView.setTitle(getString(R.string.permission_title))
                confirmPopupView.setContent("权限未开启。\n此功能需要板栗看板获取使用读取【存储卡】权限，用于查看相册图片。${getString(im.valmeno.album.R.string.permission_storage_tip)}")
                confirmPopupView.setCancelText("取消")
                confirmPopupView.setConfirmText("去设置")
                confirmPopupView.setConfirmListener(com.lxj.xpopup.interfaces.OnConfirmListener {
                    // Request code 1 is what onActivityResult matches to re-check permissions on
                    // return from the settings screen.
                    QTPermission.permissionSetting(_mActivity).execute(1)
                })
                // asCustom applies the builder's setup to the popup view, and the view's own
                // show() displays it.
                com.lxj.xpopup.XPopup.Builder(_mActivity).asCustom(confirmPopupView)
                confirmPopupView.show()
            }
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code from settings says nothing about grants, so permissions are checked
        // again; if they are still missing, nothing happens.
        if (requestCode == 1) {
            if (QTPermission.hasPermissions(this, storagePermissions)) {
                fetchGuideVideo()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Arguments are always set to a Bundle, even though it carries no keys.
         */
        fun newInstance(): MineFragment {
            val arg = Bundle()
            val fragment = MineFragment()
            fragment.arguments = arg
            return fragment
        }

        /**
         * The same array is used for the request and for the re-check after returning from
         * settings.
         */
        @JvmStatic
        private val storagePermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Pairs with the registration in parseArguments, so events still reach a hidden fragment until
     * it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLander.resolve(EventBusService::class.java).unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onDownloadFail(failureInfo: FailureInfo) {
        downloadDialog?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onDownloadSuccess(event: DownloadSuccessEvent) {
        // Other downloads' success events are ignored, so the dialog stays up until the guide
        // video itself finishes or a failure arrives.
        if (event.url != AppConfig.guideVideoAddress) {
            return
        }
        downloadDialog?.dismiss()
        // Caching the path lets the next tap open the file directly instead of downloading it
        // again.
        ServiceRouter.getService(mLander.tag, KVService::class.java)
            .put("guide_video_path", event.path)
        openVideo(event.path)
    }

    override fun onResume() {
        super.onResume()
        // The badge refreshes only when the tab is visible, but every resume asks for a fresh
        // payment sync and observes its result with updatePayStatus.
        if (userVisible) {
            refreshMessageCount()
        }
        val syncUserPayInfo = facade.syncUserPayInfo()
        syncUserPayInfo.observe(this, ::updatePayStatus)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onSyncUpdateSelfInfo(event: UpdateSelfEvent) {
        // The facade's account is replaced first, so later getAccount or refreshAccount calls see
        // the edited data.
        facade.setAccount(event.myAccountDTO)
        updateUserInfo(event.myAccountDTO)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateInfo(event: UpdateInfoEvent) {
        // -1 updates the name and -3 updates the avatar; any other updateType is ignored.
        when (event.updateType) {
            -1 -> {
                facade.getAccount()?.name = event.myAccountDTO.name
                // Names longer than 7 characters are cut: "ABCDEFGHIJ" becomes "ABCDEFG...", while
                // a 7-character name is shown unchanged.
                val userName = if (event.myAccountDTO.name.length > 7) event.myAccountDTO.name.substring(
                    0,
                    7
                ) + "..." else event.myAccountDTO.name
                tvUserName.setText(userName)
                // The avatar is reloaded from the refreshed account; if refreshAccount returns
                // null, the current avatar stays.
                val account = facade.refreshAccount()
                account?.let {
                    loadAvatar(it.avatar)
                }
            }
            -3 -> {
                facade.getAccount()?.avatar = event.myAccountDTO.avatar
                loadAvatar(event.myAccountDTO.avatar)
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_page
    }

    private fun loadAvatar(headUrl: String?) {
        // A null or failing URL falls back to the default round avatar. DiskCacheStrategy.ALL
        // keeps both the source and the circle-cropped result on disk.
        com.bumptech.glide.Glide.with(_mActivity)
            .load(headUrl)
            .error(R.drawable.icon_default_avatar_round)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .apply(RequestOptions.circleCropTransform())
            .into(ivAvatar)
    }

    override fun parseArguments(bundle: Bundle) {
        super.parseArguments(bundle)
        // Registered here rather than in initViews; onDestroy undoes it.
        mLander.resolve(EventBusService::class.java).register(this)
    }

    private fun openVideo(absPath: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val file = File(absPath)
        if (Build.VERSION.SDK_INT >= 24) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            var photoURI =
                FileProvider.getUriForFile(_mActivity, "${_mActivity.packageName}.provider", file)
            intent.setDataAndType(photoURI, "video/*")
        } else {
            val photofile = Uri.fromFile(file)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(photofile, "video/*")
        }
        startActivity(intent)
    }

    override fun initListeners() {
        super.initListeners()
        // Tints the message icon with a color resource instead of relying on the drawable's own
        // color.
        ivMessage.setColorFilter(ContextCompat.getColor(requireActivity(),R.color.text_color_030E2C_65))
        // The avatar area and the settings entry both open settings.
        setThrottledClickListener(findView<View>(R.id.cl_user_avatar_root), io.reactivex.functions.Consumer<Any> {
            facade.openSettings(_mActivity)
        })
        // Each click creates a new ticket request and observes it. The state stream drives the
        // loading dialog, and the ticket string from data opens the VIP web page with the ticket
        // passed as an extra.
        setThrottledClickListener(btnGoPay, io.reactivex.functions.Consumer<Any> {
            val listing = facade.createTicket()
            listing.state.observe(this@MineFragment) {
                if (it == State.LOADING) {
                    loadingDialog = TipDialogHelper.createTipDialog(context, "")
                    loadingDialog?.show()
                } else if (it.isLoaded) {
                    loadingDialog?.dismiss()
                } else if (it.isError) {
                    loadingDialog?.dismiss()
                    // A toast appears only when the error carries a non-null message.
                    it.msg?.run {
                        showWarnToast(_mActivity)
                    }
                }
            }
            listing.data.observe(this@MineFragment) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/webview/explorer/index")
                    .withString("EXTRA_URL", AppConfig.webHost + "/vip/#/pages/index/index")
                    .withString("EXTRA_PAY_TICKET", it)
                    .navigation(_mActivity)
            }
        })
        setThrottledClickListener(findView<View>(R.id.stv_mine_my_card), io.reactivex.functions.Consumer<Any> {
            facade.openMyCard(_mActivity)
        })
        setThrottledClickListener(findView<View>(R.id.stv_mine_setting), io.reactivex.functions.Consumer<Any> {
            facade.openSettings(_mActivity)
        })
        // The guide video needs storage permission first; requestStoragePermission then calls
        // fetchGuideVideo once it is granted.
        setThrottledClickListener(findView<View>(R.id.stv_mine_guide_video), io.reactivex.functions.Consumer<Any> {
            requestStoragePermission()
        })
        setThrottledClickListener(findView<View>(R.id.stv_mine_help_center), io.reactivex.functions.Consumer<Any> {
            facade.openHelpCenter(_mActivity)
        })
        setThrottledClickListener(findView<View>(R.id.stv_mine_feedback), io.reactivex.functions.Consumer<Any> {
            facade.openFeedback(_mActivity)
        })
        setThrottledClickListener(findView<View>(R.id.stv_mine_about), io.reactivex.functions.Consumer<Any> {
            facade.openAbout(_mActivity)
        })
        setThrottledClickListener(findView<View>(R.id.cl_message), io.reactivex.functions.Consumer<Any> {
            facade.openNotify(_mActivity)
        })
    }

    /**
     * Becoming the visible tab refreshes the badge, matching the userVisible check in onResume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            refreshMessageCount()
        }
    }

    override fun initViews(root: View) {
        super.initViews(root)

        val topBarLayout: QMUITopBarLayout = findView(R.id.topbar)
        ivMessage = findView(R.id.iv_message)
        digitalMsgView = findView(R.id.rtv_msg_tip)
        ivAvatar = findView(R.id.iv_user_avatar)
        tvUserName = findView(R.id.tv_user_name)
        tvBanliNumber = findView(R.id.tv_banli_number)
        rlVipRoot = findView(R.id.rl_vip_root)
        ivPaymentStatus = findView(R.id.iv_payment_status)
        tvPaymentStatus = findView(R.id.tv_payment_status)
        tvPaymentDescribe = findView(R.id.tv_payment_describe)
        btnGoPay = findView(R.id.btn_go_pay)

    }

    /**
     * A null user is ignored; names use the same 7-character cut as onUpdateInfo.
     */
    private fun updateUserInfo(user: MyAccountDTO?) {
        user?.let {
            val userName = if (user.name.length > 7) user.name.substring(0, 7) + "..." else user.name
            tvUserName.setText(userName)
            tvBanliNumber.setText("板栗号：${user.banLiId}")
            loadAvatar(user.avatar)
        }
    }


    /**
     * expireTime is in seconds and is scaled to milliseconds: 1700000000 becomes 1700000000000,
     * and a null response or null time gives 0.
     */
    private fun updatePayStatus(r: UserPaySyncR?) {
        val status = facade.resolvePayStatus(r)
        val expire = (r?.expireTime?.toLong() ?: 0) * 1000
        // Only VALID_NO_EXPIRE gets the VIP background and icon; every other status uses the
        // ordinary style.
        val rlVipRootColor = Color.parseColor(if (status != PayLocalStatus.VALID_NO_EXPIRE) "#17030E2C" else "#A6FFCA19")

        val vipIcon = if (status != PayLocalStatus.VALID_NO_EXPIRE) R.drawable.mine_pay_icon_ordinary else R.drawable.mine_pay_icon_vip
        val payStatusText = when (status) {
            PayLocalStatus.VALID_NO_EXPIRE -> "高级版会员"
            PayLocalStatus.VALID_EXPIRE -> {
                // For VALID_EXPIRE, a day count from 1 to 7 is shown exactly, e.g. 3 gives "高级版已过期
                // 3 天". Counts of 0 or 10 fall back to "高级版已过期...".
                val day = DateUtil.getDaysBetween(expire)
                if (1 <= day && 7 >= day) {
                    "高级版已过期 $day 天"
                } else {
                    "高级版已过期..."
                }
            }
            else -> {
                "升级为高级版会员"
            }
        }

        val payStatusDescribeText = when (status) {
            // The expiry date is shown as yyyy/MM/dd from the millisecond value computed above.
            PayLocalStatus.VALID_NO_EXPIRE -> {
                "${DateUtils.formatDate(expire, "yyyy/MM/dd")} 到期"
            }
            PayLocalStatus.VALID_EXPIRE -> {
                "续费重享会员权益"
            }
            else -> {
                "超多会员权益和福利"
            }
        }

        // Only NO_ACTIVE_LICENSE gets the upgrade label; every other status, including an active
        // membership, shows the renew label.
        val payBtnText = if (status == PayLocalStatus.NO_ACTIVE_LICENSE) "去升级" else "去续费"

        rlVipRoot.setBackgroundColor(rlVipRootColor)
        ivPaymentStatus.setImageResource(vipIcon)
        tvPaymentStatus.text = payStatusText
        tvPaymentDescribe.text = payStatusDescribeText
        btnGoPay.text = payBtnText

        // The tag view is looked up on each call rather than cached, and shown only for
        // VALID_NO_EXPIRE.
        val ivPayTag = findView<ImageView>(R.id.iv_pay_tag)
        ivPayTag.visibility = if (status == PayLocalStatus.VALID_NO_EXPIRE) View.VISIBLE else View.GONE
    }
}
