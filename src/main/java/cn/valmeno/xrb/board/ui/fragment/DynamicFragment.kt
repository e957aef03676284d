/*
 * Shows a card's activity feed, first from local cache and then from the network, and adds newly
 * created activities from board events in batches. The view model facade supplies data and an
 * enabled flag; whenever that flag turns on, lazyLoad reloads the list, and whenever it turns off,
 * the list is cleared and a message is shown. Paging goes through the adapter's load-more module,
 * using the keyword field as a cursor. Pushed activities build up in the activities buffer until a
 * single-thread scheduler runs refreshTask, which puts them at the top of the list on the main
 * thread.
 */
package cn.valmeno.xrb.board.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment
import cn.valmeno.xrb.base.ui.widget.decoration.v2.RecyclerViewDivider
import cn.valmeno.xrb.board.sdk.event.ActivityEvent2
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.DynamicAdapter
import cn.valmeno.xrb.board.ui.domain.ActivityVO
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_ACTIVITY_CARD_CREATE
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class DynamicFragment : KBLoginFragment() {

    companion object {
        /**
         * Attaches an empty arguments bundle; the fragment reads nothing from it.
         */
        fun newInstance(): DynamicFragment {
            val args = Bundle()
            val fragment = DynamicFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: DynamicAdapter

    /**
     * Paging cursor passed to fetchActivities: null asks for the first page, and after each
     * non-empty result it holds the id of that result's first item.
     */
    @Volatile
    var keyword: String? = null
    /**
     * Pending refresh, if any; addActivity checks it so that only one refresh is queued at a time.
     */
    private var future: ScheduledFuture<*>? = null

    /**
     * Scoped to the host activity, so every fragment in that activity that asks for this class
     * gets the same facade instance.
     */
    private val mFacade by lazy {
        ViewModelProvider(
            _mActivity,
            CardDetailFacadeV2.ViewModeFactory(mLander.tag)
        ).get(CardDetailFacadeV2::class.java)
    }

    /**
     * Buffer of pushed activities that are not yet shown, newest first; addActivity fills it and
     * refreshTask drains it.
     */
    private val activities = mutableListOf<ActivityVO>()
    private val scheduledExecutor = Executors.newSingleThreadScheduledExecutor()

    /**
     * Runs on the scheduler thread, so the list work is posted to the main thread before it
     * touches the adapter.
     */
    private val refreshTask = object : TimerTask() {
        override fun run() {
            ThreadHelper.runOnMainThread {
                // Copy the buffer and then clear it, so that activities arriving after this point
                // wait for the next refresh.
                val newDatas = mutableListOf<ActivityVO>().apply { addAll(activities) }
                activities.clear()
                QtLog.logWarn("临时动态列表：size = ${activities.size}")
                QtLog.logWarn("更新动态列表：size = ${newDatas.size}")
                // The whole batch goes in at index 0 and the list scrolls to the top, which makes
                // the newest activity visible.
                mAdapter.addData(0, newDatas)
                mRecyclerView.scrollToPosition(0)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_dynamic_layout

    override fun initViews(view: View) {
        super.initViews(view)
        mRecyclerView = findView(R.id.recyclerView)
        // Prevents a second 24dp divider from being added if initViews runs again on a
        // RecyclerView that already has decorations.
        if (mRecyclerView.itemDecorationCount == 0) {
            val builder = RecyclerViewDivider.linear()
            builder.dividerSize(DensityUtils.dp2px(_mActivity, 24f))
            mRecyclerView.addItemDecoration(builder.build())
        }
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(_mActivity)
        mAdapter = DynamicAdapter(activity)
        mAdapter.loadMoreModule.setOnLoadMoreListener { loadActivities() }
        mRecyclerView.adapter = mAdapter
        // The observer tracks the enabled flag. When it is false, the list is cleared and replaced
        // by the disabled message; when it is true, the feed is fully reloaded through lazyLoad.
        mFacade.activityEnabledLiveData().observe(this, { enable: Boolean ->
            if (!enable) {
                mAdapter.setList(emptyList())
                mAdapter.setEmptyView(createEmptyView("分享模式下暂不支持查看卡片动态"))
            } else {
                lazyLoad()
            }
        })
    }

    private fun createEmptyView(emptyText: String = "暂无动态"): View {
        val emptyView = layoutInflater.inflate(R.layout.comment_empty_view, mRecyclerView, false)
        val mTvEmpty = emptyView.findViewById<TextView>(R.id.tv_empty_text)
        mTvEmpty.text = emptyText
        return emptyView
    }

    /**
     * Load-more handler: fetches the page after the current keyword and appends it.
     */
    private fun loadActivities() {
        mFacade.fetchActivities(keyword).subscribe(object : BaseObserver<List<ActivityVO>>() {
            override fun onNext(activitys: List<ActivityVO>) {
                if (activitys.isEmpty()) {
                    // An empty page ends paging, and the argument true is passed to loadMoreEnd.
                    mAdapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    keyword = activitys.first().id
                    // A page has 20 items at most. For example, 15 items means this is the last
                    // page (loadMoreEnd), while exactly 20 means more may follow
                    // (loadMoreComplete).
                    if (activitys.size < 20) mAdapter.loadMoreModule.loadMoreEnd(true) else mAdapter.loadMoreModule.loadMoreComplete()
                    mAdapter.addData(activitys)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mAdapter.loadMoreModule.loadMoreFail()
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d);
            }
        })
    }

    /**
     * 先展示本地缓存的动态，再拉取最新动态
     */
    override fun lazyLoad() {
        // Reset the cursor so the network fetch below starts again from the first page.
        keyword = null
        mFacade.loadLocalActivities()
            .doOnNext { localActivitys ->
                if (!localActivitys.isEmpty() && mFacade.isActivityEnabled()) {
                    mAdapter.setList(localActivitys)
                    mAdapter.loadMoreModule.isEnableLoadMore = false
                }
            }
            .observeOn(Schedulers.io())
            .flatMap {
                mFacade.fetchActivities(keyword)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<ActivityVO>>() {
                override fun onNext(activitys: List<ActivityVO>) {
                    // The enabled flag is checked again because it may have changed while the
                    // request was running.
                    if (!mFacade.isActivityEnabled()) {
                        mAdapter.setList(emptyList())
                        mAdapter.setEmptyView(createEmptyView("分享模式下暂不支持查看卡片动态"))
                        return
                    }
                    if (activitys.isEmpty()) {
                        // With no new data, the empty view is shown only if the cache did not
                        // already fill the list.
                        if (mAdapter.data.isEmpty()) {
                            mAdapter.setEmptyView(createEmptyView())
                        }
                    } else {
                        keyword = activitys.first().id
                        if (activitys.size < 20) mAdapter.loadMoreModule.loadMoreEnd(true) else mAdapter.loadMoreModule.loadMoreComplete()
                        // setList replaces the cached items, so network data wins over the cache.
                        mAdapter.setList(activitys)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (!mFacade.isActivityEnabled()) {
                        mAdapter.setList(emptyList())
                        mAdapter.setEmptyView(createEmptyView("分享模式下暂不支持查看卡片动态"))
                        return
                    }
                    // On failure, an empty list shows the default empty view, while a list filled
                    // from the cache marks load-more as failed.
                    if (mAdapter.data.isEmpty()) {
                        mAdapter.setEmptyView(createEmptyView())
                    } else {
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d);
                }
            })
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Handles activity events only for the board of the current card, and only while the feed is
     * enabled; the when block acts only on the card-create command.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardActivityEvent(boardActivityEvent: ActivityEvent2) {
        val card = mFacade.currentCard()
        val boardId = card?.boardId ?: return
        if (boardId != boardActivityEvent.activityDTO.boardId) return
        if (!mFacade.isActivityEnabled()) return
        when (boardActivityEvent.index) {
            // 新建动态
            CMD_KB_ACTIVITY_CARD_CREATE -> {
                addActivity(mFacade.toActivityVO(boardActivityEvent.activityDTO))
            }
        }
    }

    /**
     * 暂存新动态，500ms 后批量插入列表顶部
     */
    @Synchronized
    private fun addActivity(activity: ActivityVO) {
        // Each new activity goes to the front, so a batch stays in newest-first order.
        activities.add(0, activity)
        // A new refresh is scheduled only when none is pending. For example, events at 0, 100 and
        // 300 ms all go out in one refresh at 500 ms; an event at 600 ms starts a new 500 ms
        // window.
        future?.let {
            if (it.isDone || it.isCancelled) {
                future = scheduleTask(refreshTask, 500)
            }
        } ?: run {
            future = scheduleTask(refreshTask, 500)
        }
    }

    private fun scheduleTask(runnable: Runnable, delay: Long): ScheduledFuture<*> {
        return scheduledExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the scheduler and cancels any pending refresh, so no batch is posted after the
        // fragment is destroyed.
        scheduledExecutor.shutdownNow()
    }

}
