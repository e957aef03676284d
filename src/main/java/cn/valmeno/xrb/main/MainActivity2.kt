package cn.valmeno.xrb.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import cn.valmeno.xrb.base.sdk.entity.PageQuery
import cn.valmeno.xrb.base.service.container.Lander
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.service.TokenService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.UrlUtils
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.jump2BoardDetail
import cn.valmeno.xrb.base.ui.jump2CardDetail
import cn.valmeno.xrb.base.ui.jump2X5Web
import cn.valmeno.xrb.base.ui.widget.CannotSlidingViewPager
import cn.valmeno.xrb.base.ui.widget.LottieTabLayout
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.spotlight.SpotlightBuilder
import cn.valmeno.xrb.base.ui.widget.spotlight.SpotlightListener
import cn.valmeno.xrb.base.ui.widget.spotlight.target.SpotlightTarget
import cn.valmeno.xrb.board.ui.BoardFragment
import cn.valmeno.xrb.board.ui.HomeFragment
import cn.valmeno.xrb.board.ui.fragment.template.TemplateHomeFragment
import cn.valmeno.xrb.board.ui.helper.showOperationActivityPopup
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.valmeno.xrb.main.adapter.MainAdapter
import cn.valmeno.xrb.mine.MineFragment
import cn.valmeno.xrb.notification.sdk.NoticeConfig
import cn.valmeno.xrb.notification.sdk.NoticeDtoHolder
import cn.valmeno.xrb.notification.sdk.NoticeDtoWrapper
import cn.valmeno.xrb.notification.sdk.NoticeHelper
import cn.valmeno.xrb.notification.sdk.NoticeService
import cn.valmeno.xrb.notification.sdk.OperationPopupHolder
import cn.valmeno.xrb.user.sdk.UserService
import cn.valmeno.xrb.user.sdk.event.NoticeTabNumClearEvent
import cn.zenranix.socket.sdk.ConnectService
import cn.zenranix.socket.sdk.NoticeSendMessageService
import com.alibaba.android.arouter.facade.annotation.Route
import com.cisdi.banli.R
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.http.operation.model.OperationActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * [Url]/app/main/index
 */
@Suppress("UNUSED")
@Route(path = "/app/main/index")
class MainActivity2 : KBLoginActivity() {

    /**
     * tab file name
     */
    private val tabAnimations = arrayOf(
        "tab/home.json",
        "tab/kanban.json",
        "tab/template.json",
        "tab/mine.json"
    )

    private lateinit var bottomBar: LottieTabLayout
    private lateinit var viewPager: CannotSlidingViewPager

    private lateinit var adapter: MainAdapter
    private var tipDialog: QMUITipDialog? = null

    private var currentTab = 0

    override fun isWindowTranslucent(): Int {
        return R.layout.fragment_main
    }

    override fun initListener() {
        bottomBar.setTabData(listOf(*tabAnimations))
        //初始化通知tab显示
        updateNoticeBadge()
        adapter = MainAdapter(supportFragmentManager, createFragments())
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = fragments.size
        bottomBar.getMsgTip(3)?.run {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            setBackgroundColor(Color.parseColor("#FF4B54"))
        }
    }

    override fun initData() {
        bottomBar = findViewById(R.id.tabLayoutBar)
        bottomBar.mOnTabSelectListener = object : LottieTabLayout.OnTabSelectListener {

            override fun onTabSelect(position: Int, lastPosition: Int) {
                currentTab = position
                viewPager.setCurrentItem(position, false)
                when (position) {

                    0 -> {
                        //track 首页点击
                        ServiceRouter.getService(CommonTrackService::class.java).trackEntranceOutKanban("首页")
                    }
                    1 -> {
                        //track 看板点击
                        ServiceRouter.getService(CommonTrackService::class.java).trackEntranceOutKanban("看板")
                    }
                    2 -> {
                        //track 案例精选点击
                        ServiceRouter.getService(CommonTrackService::class.java).trackEntranceOutKanban("案例精选")
                    }
                    else -> {
                        //track 我的点击
                        ServiceRouter.getService(CommonTrackService::class.java).trackEntranceOutKanban("我的")
                        // 进入我的时清空通知角标
                        val showNum = ServiceRouter.getService(lander.tag, NoticeService::class.java)
                            .getUnreadCount()
                        QtLog.logError("将 notice tab_bar_shadow_up 下的角标清空 num = $showNum")
                        if (showNum > 0) {
                            ServiceRouter.getService(
                                lander.tag,
                                NoticeSendMessageService::class.java
                            ).clearNotices()
                        } else {
                            bottomBar.hideMsgTip(3)
                        }
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }
        }
        viewPager = findViewById(R.id.viewPager)
    }

    override fun preInit() {
        com.qmuiteam.qmui.util.QMUIStatusBarHelper.setStatusBarLightMode(this)
        super.preInit()
        /*
           TIPS: 尽早注册 服务
        */
        lander.resolve(EventBusService::class.java).register(this)
        ServiceRouter.getService(EventBusService::class.java).register(this)

        registerTimeReceiver()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoggedOut(@Suppress("UNUSED_PARAMETER") event: PageQuery) {
        // 登出，退出应用主页
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowActivityPopEvent(event: OperationPopupHolder) {
        showOperationActivityPopup(this, event.activityPopup, event.activityId, lander.tag)
    }

    override fun onResume() {
        super.onResume()
        val showSpotlight =
            ServiceRouter.getService(lander.tag, KVService::class.java).get("showSpotlight")
                ?.toBoolean() != false
        QtLog.logWarn("showSpotlight:" + showSpotlight)
        if (showSpotlight) {
            val myAccountInfo =
                ServiceRouter.getService(lander.tag, UserService::class.java).obtainMyAccountInfo()
            if (myAccountInfo != null) {
                if (abs(myAccountInfo.gmtCreate - System.currentTimeMillis()) < 24 * 60 * 60 * 1000) {
                    this.addDisposable(
                        io.reactivex.Observable.timer(
                            1200,
                            TimeUnit.MILLISECONDS
                        )
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(object : io.reactivex.functions.Consumer<Long> {
                                override fun accept(value: Long) {
                                    showSpotlight()
                                }
                            })

                    )
                } else {
                    ServiceRouter.getService(lander.tag, KVService::class.java).put("showSpotlight", "false")
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceRouter.getService(EventBusService::class.java).unregister(this)
        lander.resolve(EventBusService::class.java).unregister(this)
        unregisterTimeReceiver()
        viewModelJob.cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        QtLog.logWarn(" MainActivityK -------- onNewIntent")
        setIntent(intent)
        handleIntent(lander, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(lander, intent)
    }

    /**
     * 屏蔽了 back键
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == event.keyCode) {
            if (KeyEvent.ACTION_DOWN == event.action) {
                if (event.repeatCount == 0) {
                    try {
                        moveTaskToBack(true)
                        return true
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    private fun handleIntent(lander: Lander?, intent: Intent?) {
        if (null == lander || null == intent) {
            QtLog.logInfo("Lander is null,Or intent is null.")
            return
        }
        val msg = intent.getStringExtra("msg")
        if (msg != null) {
            handlePushMessage(msg)
        } else {
            val boardId = intent.getStringExtra("boardId")
            if (!boardId.isNullOrEmpty()) {
                val cardIdE = intent.getStringExtra("cardId")
                if (cardIdE.isNullOrEmpty()) {
                    //跳转看板
                    jump2BoardDetail( boardId)
                } else {
                    jump2CardDetail( boardId, cardIdE)
                }
            }
        }
    }

    /**
     * [Subscribe]
     * 新增一条未读消息时
     * @param notice NoticeDtoHolder
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveNoticeEvent(notice: NoticeDtoHolder) {
        if (currentTab == 3) {
            return
        }
        QtLog.logWarn("NoticeAddEvent " + "新增一条通知消息，" + notice.notice.url)
        updateNoticeBadge()
    }

    /**
     * [Subscribe]
     * 将通知消息标记为已读时
     * @param noticeReadEvent NoticeDtoWrapper
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeReadEvent(noticeReadEvent: NoticeDtoWrapper) {
        if (currentTab == 3) {
            return
        }
        QtLog.logWarn("NoticeReadEvent " + "一条通知被标记为已读，" + noticeReadEvent.notice.url)
        updateNoticeBadge()
    }

    /**
     * [Subscribe]
     * 将全部通知消息标记为已读时
     * @param noticeReadAllEvent NoticeHelper
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeAllReadEvent(noticeReadAllEvent: NoticeHelper) {
        if (currentTab == 3) {
            return
        }
        QtLog.logWarn("NoticeReadAllEvent " + "全部通知标记为已读")
        updateNoticeBadge()
    }

    /**
     * [Subscribe]
     * 通知同步完成时
     * @param syncOverEvent NoticeConfig
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeSyncOverEvent(syncOverEvent: NoticeConfig) {
        QtLog.logWarn("onNoticeSyncOverEvent " + "通知 tab角标变化")
        updateNoticeBadge()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeTabNumClearEvent(event: NoticeTabNumClearEvent) {
        QtLog.logWarn("onNoticeTabNumClearEvent " + "通知 tab角标清空")
        bottomBar.hideMsgTip(3)
    }

    /**
     * 创建 fragment
     */
    private val fragments = ArrayList<androidx.fragment.app.Fragment>()
    private fun createFragments(): List<androidx.fragment.app.Fragment> {
        fragments.add(HomeFragment.newInstance())
        fragments.add(BoardFragment.newInstance())
        fragments.add(TemplateHomeFragment.newInstance())
        fragments.add(MineFragment.newInstance())
        return fragments
    }

    /**
     * 刷新通知 tab 角标
     */
    private fun updateNoticeBadge() {
        val num = ServiceRouter.getService(lander.tag, NoticeService::class.java).getUnreadCount()
        if (num > 0) {
            bottomBar.setMsgCount(3, num)
        } else {
            bottomBar.hideMsgTip(3)
        }
    }

    /**
     * 处理来自推送的消息，根据具体的实体字段跳转到具体的页面
     *
     * @param msg
     */
    private fun handlePushMessage(msg: String) {
        QtLog.logWarn("push msg:" + msg)
        if (msg.isEmpty()) return

        try {
            val jsonObject = JSONObject(msg)

            val noticeId = jsonObject.optString("noticeId", null)
            if (noticeId != null) {
                ServiceRouter.getService(
                    lander.tag,
                    NoticeSendMessageService::class.java
                )
                    .readNotice(noticeId)
            }

            val operationActivityId = jsonObject.optString("operationActivityId", null)
            if (operationActivityId != null) {
                uiScope.launch {
                    tipDialog = TipDialogHelper.createTipDialog(this@MainActivity2, "")
                    tipDialog?.show()

                    val operationActivity: OperationActivity? = withContext(Dispatchers.IO) {
                        ServiceRouter.getService(
                            lander.tag,
                            NoticeService::class.java
                        ).getOperationActivity(operationActivityId)
                    }

                    tipDialog?.dismiss()

                    if (null != operationActivity && operationActivity.mobile?.pageUrl != null) {
                        val tokenService = ServiceRouter.getService(
                            lander.tag,
                            TokenService::class.java
                        )
                        var pageUrl =
                            operationActivity.mobile?.pageUrl ?: ""
                        pageUrl = if (pageUrl.endsWith("?"))
                            "${pageUrl}accessToken=${tokenService.getAccessToken()}"
                        else
                            "${pageUrl}${if (pageUrl.contains("?")) "&" else "?"}accessToken=${tokenService.getAccessToken()}"
                        jump2X5Web(pageUrl)
                    } else if (operationActivity != null) {
                        operationActivity.mobile?.popup?.let { popup ->
                            showOperationActivityPopup(
                                this@MainActivity2,
                                popup,
                                operationActivity.mobile?.pageUrl,
                                lander.tag)
                        }
                    }
                }
            } else {
                val url = jsonObject.optString("url", null)
                handlePushUrl(if (url != null) url else msg)
            }

        } catch (e: Exception) {
            handlePushUrl(msg)
        }
    }

    /**
     * 处理来自推送的url
     * @param pushMessage 推送的 url
     */
    private fun handlePushUrl(pushMessage: String) {
        QtLog.logWarn("push url:" + pushMessage)
        val params = UrlUtils.getQueryParams(pushMessage)

        if (pushMessage.contains("/kanban/detail")) {
            jump2BoardDetail( params["kanbanId"])
        } else if (pushMessage.contains("/kanban/card/detail")) {
            jump2CardDetail( params["kanbanId"], params["cardId"])
        } else {
            jump2X5Web(pushMessage)
        }
    }

    /**
     * 焦点引导显示
     */
    private fun showSpotlight() {
        val targetList = ArrayList<SpotlightTarget>()

        fragments[0].view?.findViewById<ImageView>(R.id.iv_plus)?.apply {
            spotlightTarget(this@MainActivity2, R.layout.layout_create_board_spotlight).apply {
                targetList.add(this)
            }
        }

        if (targetList.isNotEmpty()) {
            val spotlightBuilder = SpotlightBuilder.create(this).apply {
                setBackgroundColor(R.color.spotlight_background)
                setDuration(50)
                setInterpolator(DecelerateInterpolator(2f))
                setTargets(targetList)
                setClosable(true)
                setListener(object : SpotlightListener {
                    override fun onSpotlightEnded() {
                        ServiceRouter.getService(lander.tag, KVService::class.java).put("showSpotlight", false.toString())
                    }

                    override fun onSpotlightStarted() {
                    }
                })
            }
            spotlightBuilder.show()
        }
    }

    /**
     * 时间变化广播、连接broadcast
     */
    private inner class SystemEventReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_TIME_CHANGED,
                "android.intent.action.TIMEZONE_CHANGED",
                Intent.ACTION_SCREEN_ON -> {
                    ServiceRouter.getService(lander.tag, ConnectService::class.java)?.isConnected()
                }

            }
        }
    }

    // 对系统时间的广播进行监听
    private var receiver: SystemEventReceiver? = null

    private val viewModelJob by lazy { Job() }

    private val uiScope by lazy { CoroutineScope(Dispatchers.Main + viewModelJob) }

    private fun registerTimeReceiver() {
        if (receiver == null) {
            receiver = SystemEventReceiver()
            val filter = IntentFilter().apply {
                addAction("android.intent.action.TIME_SET")
                addAction("android.intent.action.TIMEZONE_CHANGED")
                addAction("android.intent.action.SCREEN_ON")
            }
            registerReceiver(receiver, filter)
        }
    }

    private fun unregisterTimeReceiver() {
        receiver?.apply {
            unregisterReceiver(this)
        }
    }
}
