/*
 * Shows a paged list of notices in a RecyclerView, either unread-only or all, depending on the
 * pageType passed through newInstance and read back in parseArguments. The caller fills the first
 * page through setNotices or onNoticesLoaded. Scrolling to the end calls fetchNotices, which asks
 * NoticeFacade for the next page, and appendNotices keeps the unread or the all half of the
 * result. EventBus events for read, all-read, new notices and account logout change the adapter in
 * place on the main thread. Tapping an item is handled by operationType, and the item is then
 * marked read.
 */
package cn.valmeno.xrb.notification

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.TokenService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.UrlUtils
import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard
import cn.valmeno.xrb.base.ui.widget.dialog.ActivityPopView
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.notification.sdk.NoticeDTO
import cn.valmeno.xrb.notification.sdk.NoticeDtoHolder
import cn.valmeno.xrb.notification.sdk.NoticeDtoWrapper
import cn.valmeno.xrb.notification.sdk.NoticeHelper
import cn.valmeno.xrb.user.sdk.event.AccountLogoutEvent
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.http.operation.model.OperationActivity
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description: 未读列表/全部消息列表
 */
class NotificationListFragment : KBLoginFragment() {
    /**
     * Built lazily with mLander.tag, the same tag used to look up TokenService when opening a
     * page. hasMore and getLastNoticeId are called on the NoticeFacade type rather than on this
     * instance, so the paging state they report is not held by this fragment.
     */
    private val facade by lazy { NoticeFacade(mLander.tag) }
    /**
     * Kept in a field so the state observer in openNotice can dismiss the dialog it shows.
     */
    private var loadingDialog: QMUITipDialog? = null

    override fun shouldRegisterEventBus() = true

    override fun getLayoutId(): Int = R.layout.fragment_notification_list

    private lateinit var recyclerView: RecyclerView
    /**
     * Stays -1 unless the "args" bundle value replaces it; -2 selects the unread-only list, and
     * any other value shows all notices.
     */
    private var pageType = -1

    private val isUnreadOnly: Boolean
        get() = pageType == -2

    private lateinit var adapter: NotificationAdapter
    override fun lazyLoad() {

    }

    /**
     * Load-more callback that calls appendNotices with each result. Errors call loadMoreFail,
     * which leaves the load-more module able to retry.
     */
    private fun fetchNotices() {
        if (!NoticeFacade.hasMore()) {
            adapter.loadMoreModule.loadMoreEnd(true)
            return
        }

        // The unread page pages from the id NoticeFacade reports, while the all page pages from
        // the id of the last row shown.
        val lastId = if (isUnreadOnly) {
            QtLog.logWarn("1--->上拉加载时,未读消息页面获取lastId：${NoticeFacade.getLastNoticeId()}")
            NoticeFacade.getLastNoticeId()
        } else {
            QtLog.logWarn("2--->上拉加载时,全部消息页面获取lastId：${adapter.data.last().id}，NoticeFacade.lastId:${NoticeFacade.getLastNoticeId()}")
            adapter.data.last().id
        }
        // The Disposable is handed to addDisposable, so the request is tracked with the fragment's
        // other subscriptions.
        facade.loadMoreNotices(lastId).subscribe(object : io.reactivex.Observer<Pair<MutableList<NoticeDTO>, MutableList<NoticeDTO>>> {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(serverNotices: Pair<MutableList<NoticeDTO>, MutableList<NoticeDTO>>) = appendNotices(serverNotices)

            override fun onError(e: Throwable) {
                QtLog.logError("拉取通知消息失败," + e.localizedMessage)
                adapter.loadMoreModule.loadMoreFail()
            }

            override fun onComplete() {}
        })
    }

    override fun initViews(root: View) {
        super.initViews(root)
        recyclerView = findView(R.id.recyclerView)
    }

    override fun initListeners() {
        super.initListeners()
        recyclerView.layoutManager = LinearLayoutManager(_mActivity)
        recyclerView.setHasFixedSize(true)
        // The adapter is created here, so initListeners must run before setNotices,
        // onNoticesLoaded or any event handler touches the lateinit field.
        adapter = NotificationAdapter()
        adapter.setOnItemClickListener { _, _, position -> openNotice(position) }
        adapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener { fetchNotices() })
        adapter.loadMoreModule.isAutoLoadMore = true
        // Load-more is not triggered while the first page does not fill the screen.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        recyclerView.adapter = adapter
    }

    /**
     * Public helper for the caller; it leaves an existing list untouched and only sets the empty
     * view when no rows are present.
     */
    fun showEmptyViewIfNeeded() {
        if (adapter.data.isEmpty()) {
            adapter.setEmptyView(createEmptyView())
        }
    }

    fun getItemCount() = adapter.data.size

    /**
     * Replaces the whole list; a null list clears it, and the empty view is set for both null and
     * empty input.
     */
    fun setNotices(notices: MutableList<NoticeDTO>?) {
        adapter.setList(notices)
        if (notices.isNullOrEmpty()) {
            adapter.setEmptyView(createEmptyView())
        }
    }

    /**
     * On the unread page every row becomes read, so the list is simply cleared. On the all page,
     * the facade marks the loaded rows read, then one full redraw runs; nothing is sent when the
     * list is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeAllReadEvent(event: NoticeHelper) {
        QtLog.logWarn("NoticeReadAllEvent -- $event")
        if (pageType == -2) {
            adapter.setList(null)
            adapter.setEmptyView(createEmptyView())
        } else {
            if (adapter.data.isNotEmpty()) {
                addDisposable(
                    facade.markAllNoticesRead(adapter.data)
                        .subscribe { adapter.notifyDataSetChanged() }
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeReadEvent(event: NoticeDtoWrapper) {
        if (pageType == -2) {
            //未读消息列表则从list中移除记录
            val index = adapter.data.indexOf(event.notice)
            QtLog.logWarn("NoticeReadEvent , unread notice page index $index")

            if (index != -1) {
                adapter.removeAt(index)
                //如果未读消息列表为空则显示空态列表
                if (adapter.data.isEmpty()) {
                    adapter.setEmptyView(createEmptyView())
                }
            }
        } else {
            val index = adapter.data.indexOf(event.notice)
            QtLog.logWarn("NoticeReadEvent , all notice page index = $index，isRead = ${event.notice.isRead}")
            if (index != -1) {
                adapter.data[index].isRead = true
                // Passing true as the payload asks for a partial rebind of just that row instead
                // of a full redraw.
                adapter.notifyItemChanged(index, true)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveNoticeEvent(event: NoticeDtoHolder) {

        facade.addNotice(event.notice).observe(this, Observer { dto ->
            if (adapter.data.isEmpty()) {
                adapter.loadMoreModule.loadMoreEnd(true)
                //首次加载，未读消息为空，全部消息为空
                adapter.loadMoreModule.isEnableLoadMore = false
                adapter.setList(listOf(dto))
            } else {
                if (adapter.data.indexOf(dto) == -1) {
                    adapter.addData(0, dto)
                }
            }
        })
    }

    /**
     * Reads the value newInstance stored under "args"; a null bundle keeps the default -1.
     */
    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        bundle?.apply {
            pageType = getInt("args", -1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveNoticeEvent(event: AccountLogoutEvent) {
        if (adapter.data.isEmpty()) {
            return
        }
        addDisposable(
            io.reactivex.Observable.just(event.accountId)
                .map(Function<String, Boolean> { accountId ->
                    val targetNotices = adapter.data.asSequence()
                        .filter { it.accountId == accountId }
                    for (notice in targetNotices) {
                        notice.operationName = "账号已注销"
                    }

                    return@Function targetNotices.toList().isNotEmpty()
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { needRefresh ->
                    if (needRefresh) {
                        adapter.notifyDataSetChanged()
                    }
                })
        )
    }

    private fun openNotice(position: Int) {
        // ClickGuard decides whether this tap is handled at all; ignored taps also skip marking
        // the item read.
        if (!ClickGuard.isClickAllowed()) {
            return
        }

        val item = adapter.getItem(position)
        // Type 301 loads an operation activity by the id in param, shows a loading dialog until
        // the listing reports loaded or error, then opens its page URL or, without one, its popup.
        if (item.operationType == 301) {
            val param = item.param
            if (param != null) {
                // param第三个参数是id
                val arg = param.getOrNull(2)
                if (arg != null) {
                    loadingDialog = TipDialogHelper.createTipDialog(_mActivity, "")
                    loadingDialog?.show()

                    val listing = facade.getOperationActivity(arg)
                    listing.state.observe(this, Observer {
                        if (it.isLoaded) {
                            loadingDialog?.dismiss()
                        } else if (it.isError) {
                            loadingDialog?.dismiss()
                        }
                    })

                    listing.data.observe(this, Observer<OperationActivity?> { activity ->
                        val pageUrl = activity?.mobile?.pageUrl
                        if (pageUrl != null) {
                            val tokenService = ServiceRouter.getService(mLander.tag, TokenService::class.java)
                            // The access token joins any existing query: "page?a=1" becomes
                            // "page?a=1&accessToken=T", while "page" becomes "page?accessToken=T".
                            val url = if (pageUrl.contains("?")) {
                                pageUrl + "&accessToken=" + tokenService.getAccessToken()
                            } else {
                                pageUrl + "?accessToken=" + tokenService.getAccessToken()
                            }
                            facade.openWebExplorer(_mActivity, url, position)
                        } else {
                            val content = activity?.mobile
                            if (content != null) {
                                val popup = content.popup
                                if (popup != null) {
                                    ActivityPopView(_mActivity).apply {
                                        withUrl(popup.backgroudUrl)
                                        // Popup height and width are converted with toInt, so any
                                        // fractional part is dropped.
                                        withIvHeight(popup.height.toInt())
                                        withIvWidth(popup.width.toInt())
                                        val builder = XPopup.Builder(_mActivity)
                                        builder.dismissOnTouchOutside(false)
                                        builder.asCustom(this)
                                        show()
                                    }
                                }
                            }
                        }


                    })
                }
            }
        } else if (item.operationType != 292 && item.operationType != 293 && item.operationType != 294) {
            navigateToNotice(item, position)
        } else {
            ToastHelper.showWarning(_mActivity, "请前往PC端查看")
        }

        // Runs after whichever branch above was taken, and only for unread items.
        if (item.isRead.not()) {
            facade.markRead(item.id)
        }
    }

    /**
     * 数据加载成功后的回调
     *
     * @param newData         每页拉取的数据
     */
    fun onNoticesLoaded(@NonNull newData: List<NoticeDTO>) {
        val noticeDTOS = adapter.data
        if (noticeDTOS.isEmpty()) {
            //下拉加载数据
            if (newData.size < 100) {
                QtLog.logWarn("没有更多的数据 --- loadMore is false, $pageType")
                //如果代码执行到这里,说明数据已经所有数据加载完毕
                adapter.loadMoreModule.loadMoreEnd(true)
            } else {
                QtLog.logWarn("还有更多的数据 --- loadMore is true," + "$pageType")
                //如果代码执行到这里,说明数据此次数据加载完毕,还有下页数据
                adapter.loadMoreModule.loadMoreComplete()
            }
            adapter.setList(newData)
        } else {
            //向上拉取数据
            adapter.loadMoreModule.loadMoreEnd(true)
            QtLog.logWarn("向上拉取数据 --- loadMore is false, $pageType")
            if (newData.isNotEmpty()) {
                adapter.addData(0, newData)
            }
        }
    }

    /**
     * 拉取远程数据成功
     *
     * @param data 键值对,其中Pair的左值是未读消息, Pair的右值是全部消息
     */
    private fun appendNotices(data: Pair<MutableList<NoticeDTO>, MutableList<NoticeDTO>>) {
        val unread = data.first   //未读通知
        val all = data.second   //全部通知
        val load: MutableList<NoticeDTO> = if (isUnreadOnly) {
            unread
        } else {
            all
        }
        if (all.isEmpty()) {
            adapter.loadMoreModule.loadMoreEnd(true)
        } else {
            QtLog.logWarn("未读通知 load More Server：" + data.first)
            if (all.size < 100) {
                adapter.loadMoreModule.loadMoreEnd(true)
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
            // Only the first incoming item is compared with the last row, and it is dropped when
            // the ids match, so that row is not added twice.
            val remoteId = load.firstOrNull()?.id
            if (remoteId == adapter.data.last().id) {
                //过滤掉重复的数据
                load.removeAt(0)
            }
            adapter.addData(load)
        }
    }

    /**
     * Notices with an empty url do nothing. Routing is by substring, and a missing kanbanId or
     * cardId is passed on as null. The position goes to each facade call.
     */
    private fun navigateToNotice(dto: NoticeDTO, position: Int) {
        val url = dto.url
        if (url.isEmpty()) {
            return
        }

        val params: Map<String, String> = UrlUtils.getQueryParams(url)
        when {
            url.contains("/kanban/detail") -> {
                facade.openBoard(_mActivity, params["kanbanId"], position)
            }
            url.contains("/kanban/card/detail") -> {
                facade.openCard(_mActivity, params["kanbanId"], params["cardId"], position)
            }
            else -> {
                facade.openWebExplorer(_mActivity, url, position)
            }
        }
    }

    private fun createEmptyView(): View {
        val view =
            layoutInflater.inflate(R.layout.empty_content_view, recyclerView.parent as ViewGroup, false)
        view.findViewById<ImageView>(R.id.iv_empty_icon)
            .setImageResource(R.drawable.icon_empty_notification)

        view.findViewById<TextView>(R.id.tv_empty_text).text = if (pageType != -2) {
            "暂无通知"
        } else {
            "暂无未读消息"
        }
        return view
    }

    /**
     * Stores pageType under "args", the key parseArguments reads back.
     */
    companion object {
        fun newInstance(pageType: Int): NotificationListFragment {
            val bundle = Bundle()
            bundle.putInt("args", pageType)
            val fragment = NotificationListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
