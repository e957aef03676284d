/*
 * Hosts the three-tab main screen, where a CustomTabLayout drives a ViewPager whose pages come
 * from createFragments, and tab index 1 carries the unread-notice badge. The badge is recomputed
 * from NoticeService's unread count when notice events arrive on either of the two EventBus
 * instances this activity joins in preInit and leaves in onDestroy. Intents from onCreate and
 * onNewIntent become board, card or web jumps, taken from a "msg" push payload or from
 * "boardId"/"cardId" extras. onResume may schedule a spotlight guide for recently created
 * accounts, gated by a stored flag, and a broadcast receiver queries the socket ConnectService on
 * time, timezone and screen-on broadcasts.
 */
package cn.valmeno.xrb.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import cn.valmeno.xrb.base.sdk.entity.PageQuery
import cn.valmeno.xrb.base.service.container.Lander
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.UrlUtils
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.fragment.KBSupportFragment
import cn.valmeno.xrb.base.ui.jump2BoardDetail
import cn.valmeno.xrb.base.ui.jump2CardDetail
import cn.valmeno.xrb.base.ui.jump2X5Web
import cn.valmeno.xrb.base.ui.widget.CannotSlidingViewPager
import cn.valmeno.xrb.base.ui.widget.CustomTabLayout
import cn.valmeno.xrb.base.ui.widget.spotlight.SpotlightBuilder
import cn.valmeno.xrb.base.ui.widget.spotlight.SpotlightListener
import cn.valmeno.xrb.base.ui.widget.spotlight.target.SpotlightTarget
import cn.valmeno.xrb.board.ui.HomeFragment
import cn.valmeno.xrb.board.ui.widget.bottom.HomeBottomView
import cn.valmeno.xrb.board.ui.widget.bottom.ScaleFadeAnimator
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.valmeno.xrb.main.adapter.MainAdapter
import cn.valmeno.xrb.mine.MineFragment
import cn.valmeno.xrb.notification.NotificationHomeFragment
import cn.valmeno.xrb.notification.sdk.NoticeConfig
import cn.valmeno.xrb.notification.sdk.NoticeDtoHolder
import cn.valmeno.xrb.notification.sdk.NoticeDtoWrapper
import cn.valmeno.xrb.notification.sdk.NoticeHelper
import cn.valmeno.xrb.notification.sdk.NoticeService
import cn.valmeno.xrb.user.sdk.UserService
import cn.valmeno.xrb.user.sdk.event.NoticeTabNumClearEvent
import cn.zenranix.socket.sdk.ConnectService
import cn.zenranix.socket.sdk.NoticeSendMessageService
import com.cisdi.banli.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MainActivity : KBLoginActivity(), ViewPager.OnPageChangeListener {

        /**
         * Set in initData and used from initListener onward, so initData must run before
         * initListener or this lateinit read throws.
         */
        private lateinit var mBottomBar: CustomTabLayout

        private lateinit var mViewPager: CannotSlidingViewPager

        /**
         * Index of the last tab handled in onTabReselect, starting at 0; while it is 1, the read
         * and new-notice handlers skip refreshing the badge.
         */
        private var mCurrentTab: Int=0

        /**
         * The order fixes the tab indices: 0, 1 and 2 must line up with the fragments added in
         * createFragments, and index 1 is the tab whose badge is managed here.
         */
        private val tabTitles = arrayOf(
                "首页", "通知",
                "我的"
        )
    /**
     * Filled by createFragments and handed to the adapter as the same list, so it also sets
     * offscreenPageLimit, receives onActivityResult forwarding and provides fragments[0] for the
     * spotlight.
     */
    private val fragments = mutableListOf<KBSupportFragment>()
        /**
         * Last popup built by showBottomPopup; the back key dismisses it first if it is showing.
         */
        private var mBottomPopup: BasePopupView? = null
        /**
         * Non-null once registered, which turns later registerTimeReceiver calls into no-ops.
         */
        private var mReceiver: ConnectReceiver? = null

        private fun registerTimeReceiver() {
            if (mReceiver == null) {
                mReceiver = ConnectReceiver()
                // All three actions land in the same branch of ConnectReceiver.onReceive.
                val intentFilter = IntentFilter().apply {
                    addAction(Intent.ACTION_TIME_CHANGED)
                    addAction(Intent.ACTION_TIMEZONE_CHANGED)
                    addAction(Intent.ACTION_SCREEN_ON)
                }
                registerReceiver(mReceiver, intentFilter)
            }
        }

        /**
         * Called from onDestroy; does nothing if registerTimeReceiver never created a receiver.
         */
        private fun unregisterTimeReceiver() {
            mReceiver?.let {
                unregisterReceiver(it)
            }
        }

        /**
         * Resolves the ConnectService scoped to this activity's lander tag and calls isConnected
         * on it; if the lookup returns null, the safe call skips it.
         */
        private inner class ConnectReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_SCREEN_ON -> {
                        val connectService =
                                ServiceRouter.getService(getLander().tag, ConnectService::class.java)

                        connectService?.isConnected()
                    }
                }
            }
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_k
    }

     /**
      * Binds the tab bar and pager, and makes the left tab container open the quick-window popup
      * and record a track event.
      */
     override fun initData() {
            mBottomBar = findViewById(R.id.tabLayoutBar)
            mViewPager = findViewById(R.id.viewPager)
            findViewById<View>(R.id.fl_left_tab).setOnClickListener {
                showBottomPopup()
                ServiceRouter.getService(CommonTrackService::class.java)
                        .trackEntranceOutKanban("快捷窗口")
            }
        }

        override fun preInit() {
            QMUIStatusBarHelper.setStatusBarLightMode(this)
            super.preInit()
            getLander().resolve(EventBusService::class.java).register(this)
            ServiceRouter.getService(EventBusService::class.java).register(this)
            registerTimeReceiver()
        }

        override fun initListener() {
            mBottomBar.setTabData(arrayListOf(*tabTitles))
            // onTabSelect is empty, so page switching, status-bar mode and tracking all happen in
            // onTabReselect, which is what moves the pager.
            mBottomBar.setOnTabSelectListener(object : CustomTabLayout.OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                }

                override fun onTabReselect(position: Int, index: Int) {
                    mCurrentTab = position
                    // Passing false switches pages without the scroll animation.
                    mViewPager.setCurrentItem(position, false)
                    when (position) {
                        // Tabs 0 and 1 use a light status bar; any other index switches to dark
                        // mode.
                        0 -> {
                            QMUIStatusBarHelper.setStatusBarLightMode(this@MainActivity)
                            ServiceRouter.getService(CommonTrackService::class.java)
                                    .trackEntranceOutKanban("首页")
                        }
                        1 -> {
                            QMUIStatusBarHelper.setStatusBarLightMode(this@MainActivity)
                            ServiceRouter.getService(CommonTrackService::class.java)
                                    .trackEntranceOutKanban("通知")

                            // On the notice tab with unread notices, clearNotices is requested
                            // through NoticeSendMessageService and the badge is not hidden here;
                            // only a zero count hides it directly. E.g. count 3 calls
                            // clearNotices, count 0 calls hideMsgTip(1).
                            getLander().let {
                                val count:Int =
                                        ServiceRouter.getService(it.getTag(),NoticeService::class.java)
                                                .getUnreadCount()

                                QtLog.logError("将 notice tab_bar_shadow_up 下的角标清空 num = $count")
                                if (count > 0) {
                                    ServiceRouter.getService(it.getTag(),NoticeSendMessageService::class.java).clearNotices()
                                } else {
                                    mBottomBar.hideMsgTip(1)
                                }
                            }

                        }
                        else -> {
                            QMUIStatusBarHelper.setStatusBarDarkMode(this@MainActivity)
                            ServiceRouter.getService(CommonTrackService::class.java)
                                    .trackEntranceOutKanban("我的")
                        }
                    }
                }
            })
            // Order matters: the badge refresh and setBottomTips need the tab data set above, and
            // offscreenPageLimit reads fragments.size only after createFragments has filled it
            // (3), so no page is destroyed while off screen.
            refreshNoticeBadge()
            val fragmentManager = supportFragmentManager
            adapter = MainAdapter(fragmentManager, createFragments())
            mViewPager.adapter = adapter
            mViewPager.addOnPageChangeListener(this)
            mViewPager.offscreenPageLimit = fragments.size
            setBottomTips()
        }

        /**
         * Styles tab 1's badge view with 11dip text and a fixed background colour; it relies on
         * setTabData having created that tab.
         */
        private fun setBottomTips() {
            val msgTipView = mBottomBar.getMsgTipView(1)
            msgTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            msgTipView.setBackgroundColor(Color.parseColor("#FF4B54"))
        }

       /**
        * Assigned in initListener; it wraps the same list object as fragments.
        */
       private lateinit var adapter:MainAdapter

        /**
         * Appends the three pages to fragments and returns that same list, so it must run only
         * once or the pages would be duplicated.
         */
        private fun createFragments():List<KBSupportFragment> {
          fragments.add(HomeFragment.newInstance())
          fragments.add(NotificationHomeFragment.newInstance())
          fragments.add(MineFragment.newInstance())
            return fragments
        }

         override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {}

        /**
         * Acts only on the first back ACTION_DOWN (repeatCount 0). A showing quick-window popup is
         * dismissed and false is returned without reaching super. Otherwise the task moves to the
         * background instead of the activity finishing, returning true, or false if moveTaskToBack
         * throws. Back ACTION_UP, repeats and all other keys go to super.
         */
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    // 如果当前有弹窗，点击返回则关闭弹窗
                    mBottomPopup?.let {
                        if (it.isShow()) {
                            it.dismiss()
                            return false
                        }
                    }
                    // 回到手机桌面
                    return try {
                        moveTaskToBack(true)
                        true
                    } catch (ignored: Throwable) {
                        ignored.printStackTrace()
                        false
                    }
                }
            }
            return super.dispatchKeyEvent(event)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Every result goes to all pages, whatever the requestCode.
            for (fragment in fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // handleIntent returns early if the lander or the intent is null.
            val lander = getLander()
            handleIntent(lander, intent)
        }

        override fun onDestroy() {
            super.onDestroy()
            ServiceRouter.getService(EventBusService::class.java).unregister(this)
            getLander().resolve(EventBusService::class.java).unregister(this)
            unregisterTimeReceiver()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLoggedOut(event: PageQuery) {
            finish()
        }

        override fun onNewIntent(intent: Intent) {
            super.onNewIntent(intent)
            QtLog.logWarn(" MainActivityK -------- onNewIntent")
            // setIntent keeps getIntent() pointing at the newest intent, which is then handled the
            // same way as in onCreate.
            setIntent(intent)
            val lander = getLander()
            handleIntent(lander, intent)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onNoticeAllReadEvent(e: NoticeHelper) {
            // While the notice tab is current the badge is left as it is; on any other tab it is
            // recomputed from the unread count.
            if (mCurrentTab == 1) {
                return
            }

            QtLog.logWarn("NoticeReadAllEvent 全部通知标记为已读")

            refreshNoticeBadge()
        }
        /**
         * 一条通知已读，刷新通知角标
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onNoticeReadEvent(e: NoticeDtoWrapper) {
            // Same notice-tab guard as onNoticeAllReadEvent.
            if (mCurrentTab == 1) {
                return
            }
            QtLog.logWarn("NoticeReadEvent 一条通知被标记为已读，" + e.getNotice().url)
            refreshNoticeBadge()
        }
        /**
         * 通知同步结束后刷新通知角标
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onNoticeSyncOverEvent(e: NoticeConfig) {
            // Unlike the read and new-notice handlers, this refresh runs whatever tab is current.
            QtLog.logWarn("onNoticeSyncOverEvent 通知 tab角标变化")
            refreshNoticeBadge()
        }

        /**
         * 通知Tab页角标清空
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onNoticeTabNumClearEvent(e: NoticeTabNumClearEvent) {
            QtLog.logWarn("onNoticeTabNumClearEvent 通知 tab角标清空")
            // Hides the badge without consulting the unread count.
            mBottomBar.hideMsgTip(1)
        }
        /**
         * 收到一条新通知 eventbus 事件
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onReciveNoticeEvent(e: NoticeDtoHolder) {
            // Same notice-tab guard as the read handlers, so new notices don't touch the badge
            // while tab 1 is open.
            if (mCurrentTab == 1) {
                return
            }
            QtLog.logWarn("NoticeAddEvent 新增一条通知消息，" + e.getNotice().url)
            refreshNoticeBadge()
        }
        /**
         * 显示新建看板与更多操作的引导
         */
        private fun  showSpotlight() {
            // Collects up to two targets: the plus icon inside the first page's view, which is
            // absent if that fragment has no view yet, and the activity's more-operations icon
            // anchored to the left tab container. Only non-null targets are added, and with none
            // the guide is not shown.
            val targets:ArrayList <SpotlightTarget> = ArrayList()
            fragments[0].view?.findViewById<ImageView>(R.id.iv_plus)?.let { view ->
                        createSpotlightTarget(view, this, R.layout.layout_create_board_spotlight)
                    }?.let { target ->
                        targets.add(target)
                    }
            findViewById<View>(R.id.iv_more_operate)?.let { view ->
                        val tabContainer: ViewGroup =
                                findViewById(R.id.fl_left_tab)
                        createMoreBoardSpotlightTarget(
                                view,
                                this,
                                tabContainer,
                                R.layout.layout_more_board_spotlight
                        )
                    }?.let { target ->
                        targets.add(target)
                    }
            if (targets.isNotEmpty()) {
                val spotlightBuilder = SpotlightBuilder.create(this)
                spotlightBuilder.setBackgroundColor(R.color.spotlight_background)
                spotlightBuilder.setDuration(50L)
                spotlightBuilder.setInterpolator(DecelerateInterpolator(2f))
                spotlightBuilder.setTargets(targets)
                spotlightBuilder.setDismissOnTouch(true)
                spotlightBuilder.setListener(object : SpotlightListener {
                            override fun onStart() {
                            }

                            override fun onEnd() {
                                getLander().let {
                                    // Storing "false" here makes onResume's toBoolean check fail,
                                    // so the guide is not scheduled again once it has ended.
                                    ServiceRouter.getService(it.getTag(),KVService::class.java)
                                            .put("showSpotlight", "false")
                                }
                            }
                        })
                spotlightBuilder.show()
            }
        }
        /**
         * 显示快捷窗口弹窗
         */
        private fun showBottomPopup() {
            // Each call builds a new popup around a fresh HomeBottomView and replaces
            // mBottomPopup, so the back key only ever checks the most recent one.
            val bottomBuilder = XPopup.Builder(this)
            bottomBuilder.autoOpenSoftInput(false)
            bottomBuilder.customAnimator(ScaleFadeAnimator())
            val homeBottomView = HomeBottomView(this)
            bottomBuilder.asCustom(homeBottomView)
            mBottomPopup = homeBottomView
            // 显示弹出窗
            homeBottomView.show()
        }
        private fun handleIntent(lander: Lander? , intent: Intent?) {
            // The "msg" and "boardId" extras are handled independently, so one intent can trigger
            // both a push jump and a board jump. With no boardId nothing more happens; with a
            // boardId but an empty cardId the board opens, otherwise the card.
            if (intent == null||lander == null) {
                QtLog.logInfo("Lander is null,Or intent is null.")
                return
            }

            // MainActivity内部跳转
            var msg = intent.getStringExtra("msg")
            if (msg != null) {
                handlePushMessage(msg)
            }

            val boardId = intent.getStringExtra("boardId")
            if (boardId.isNullOrEmpty()) {
                return
            }

            val cardId = intent.getStringExtra("cardId")
            if (cardId.isNullOrEmpty()) {
                jump2BoardDetail(this, boardId)
            } else {
                jump2CardDetail(this, boardId, cardId)
            }
        }
    private fun handlePushMessage(msg: String) {
        QtLog.logWarn("push msg:$msg")
        // An empty payload is ignored without any jump.
        if(msg.isEmpty()){
            return
        }
        var url = msg
        // The payload may be JSON with a "url" field or a bare URL. A parse failure, or a missing
        // "url" (getString throws), leaves url as the raw msg.
        try {
            val jo = JSONObject(msg)
            for (key in jo.keys()) {
                QtLog.logWarn("push key:$key")
                jo.getString(key)
            }
            val u = jo.getString("url")
            if (u != null) {
                url = u
            }
        } catch (ignore: Exception) {
        }

        QtLog.logWarn("push url:$url")
        val params = UrlUtils.getQueryParams(url)
        // Routing is by substring. E.g. a url of "/kanban/card/detail?kanbanId=7&cardId=9" fails
        // this test because "card/" sits between the segments, then matches the next one and opens
        // the card by kanbanId and cardId; anything matching neither goes to jump2X5Web.
        if (url.contains("/kanban/detail")) {
            jump2BoardDetail(this, params["kanbanId"])
        } else if (url.contains("/kanban/card/detail")) {
            jump2CardDetail(this,  params["kanbanId"],  params["cardId"])
        } else {
            jump2X5Web(this, url)
        }
    }
       /**
        * Reads the unread count from the NoticeService scoped to the lander tag. A positive count,
        * e.g. 5, is passed to showMsgTipCount for tab 1 with a 0/10 margin; zero or less hides the
        * badge.
        */
       private fun  refreshNoticeBadge() {
           getLander().let {
               val count: Int =
                       ServiceRouter.getService(it.getTag(), NoticeService::class.java)
                               .getUnreadCount()
               if (count > 0) {
                   mBottomBar.showMsgTipCount(1, count)
                   mBottomBar.setMsgTipMargin(1, 0f, 10f)

               } else {
                   mBottomBar.hideMsgTip(1)
               }
           }

        }
         override fun onResume() {
             super.onResume()
             // The flag defaults to true when nothing is stored; any stored value other than
             // "true" (toBoolean ignores case) turns it off.
             val getSpotFlag: String? =
                 ServiceRouter.getService(getLander().getTag(), KVService::class.java)
                     .get("showSpotlight")

             val isSpotlightShow =
                 if (getSpotFlag != null) getSpotFlag.toBoolean() else true
             QtLog.logWarn("showSpotlight:$isSpotlightShow")
             if (isSpotlightShow) {
                 val myAccountDTO =
                     ServiceRouter.getService(getLander().getTag(), UserService::class.java)
                         .obtainMyAccountInfo()
                 // Null account info changes nothing. Otherwise, a gmtCreate within 24 h
                 // (86,400,000 ms, in either direction) of now schedules showSpotlight after a
                 // 1200 ms timer delivered on the main thread and tracked via addDisposable. An
                 // older account gets the flag stored as "false", so later resumes skip this
                 // check.
                 if(myAccountDTO!=null){
                     val spot = myAccountDTO.gmtCreate
                     if (abs(spot - System.currentTimeMillis()) < 24 * 60 * 60 * 1000) {
                         addDisposable(
                             io.reactivex.Observable.timer(1200L, TimeUnit.MILLISECONDS)
                                 .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                 .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                 .subscribe(io.reactivex.functions.Consumer<Long> { showSpotlight() })
                         )
                     } else {
                         ServiceRouter.getService(getLander().getTag(), KVService::class.java)
                             .put("showSpotlight", "false")
                     }
                 }
             }
         }
}
