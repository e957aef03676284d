/*
 * Shows a board's settings header above a paged, endlessly scrolling feed of board activities, and
 * keeps both current from event-bus messages. preInit builds the BoardSettingFacade, whose cached
 * BoardDTO every handler reads and edits, and registers this activity on the event bus. initData
 * and initListener build the header and the nested-scroll list, and afterInit loads the board and
 * the first page off the main thread. Paging is keyed on lastActivityId, and a page of fewer than
 * 20 items ends loading. onDestroy releases the facade's subscriptions and the event-bus
 * registration.
 */
package cn.valmeno.xrb.board.ui.activity;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.network.NetworkState;
import cn.valmeno.xrb.base.service.bean.NetworkStateHolder;
import cn.valmeno.xrb.base.service.service.ErrorCodeService;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.ui.widget.decoration.v2.LinearItemDecoration;
import cn.valmeno.xrb.base.ui.widget.decoration.v2.RecyclerViewDivider;
import cn.valmeno.xrb.board.sdk.event.ActivityEvent2;
import cn.valmeno.xrb.board.sdk.event.BoardEvent;
import cn.valmeno.xrb.board.sdk.event.BoardSyncState;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.adapter.DynamicAdapter;
import cn.valmeno.xrb.board.ui.domain.ActivityVO;
import cn.valmeno.xrb.board.ui.facade.BaseObserver;
import cn.valmeno.xrb.board.ui.facade.BoardSettingFacade;
import cn.valmeno.xrb.board.ui.header.BoardSettingHeader;
import cn.valmeno.xrb.user.sdk.event.AccountLogoutEvent;
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent;
import cn.valmeno.xrb.user.sdk.event.UserInfoUpdateEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedBottomAreaBehavior;
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedBottomRecyclerView;
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout;
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopAreaBehavior;

import im.valmeno.xrb.ErrorCode;
import im.valmeno.xrb.msg.mo.kanban.ActivityMOKt;
import im.valmeno.xrb.msg.mo.kanban.KanbanMOKt;

import cn.zenranix.socket.sdk.SocketReconnectEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/board/detail/board/setting/index")
public class BoardDetailSettingActivity extends BoardUIActivity {

    private BoardSettingHeader headerView;
    private DynamicAdapter adapter;
    private RecyclerView recyclerView;
    private QMUIContinuousNestedScrollLayout scrollLayout;

    /**
     * Built in preInit. Its cached BoardDTO is the one copy that the header binds to and that the
     * event handlers below change in place.
     */
    private BoardSettingFacade facade;
    /**
     * Paging cursor holding the id of the last activity shown; null requests the first page.
     * afterInit resets it, and each non-empty page moves it forward.
     */
    String lastActivityId = null;

    /**
     * Inflated against the list's parent so the layout params resolve, but not attached to it.
     * recyclerView must therefore already exist, which initListener ensures. A width of -1 is
     * MATCH_PARENT, and the height is fixed at 100dp.
     */
    private View createEmptyView() {
        View emptyView = getLayoutInflater().inflate(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent(), false);

        ImageView emptyIcon = emptyView.findViewById(R.id.iv_empty_icon);
        emptyIcon.setVisibility(View.GONE);

        TextView emptyText = emptyView.findViewById(R.id.tv_empty_text);
        emptyText.setText("暂无看板动态");

        emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, DensityUtils.dp2px(this, 100f)));
        return emptyView;
    }

    /**
     * Runs when the adapter asks for more items and fetches the page after lastActivityId. An
     * empty result ends loading; otherwise the cursor moves to the new last id before the items
     * are appended.
     */
    private void loadMoreActivities() {
        facade.getActivityPage(lastActivityId).subscribe(new BaseObserver<List<ActivityVO>>() {
            @Override
            public void onNext(List<ActivityVO> activityVOS) {
                if (activityVOS.isEmpty()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    // Moving the cursor here makes the next onLoadMore continue after this page.
                    // For example, a page ending in id X leads to getActivityPage(X) on the next
                    // scroll.
                    lastActivityId = activityVOS.get(activityVOS.size() - 1).getId();

                    // a page shorter than 20 items is the last one
                    if (activityVOS.size() < 20) {
                        adapter.getLoadMoreModule().loadMoreEnd(true);
                    } else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }

                    adapter.addData(activityVOS);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Hands the subscription to addDisposable so that it is tracked together with the
                // activity's other subscriptions.
                addDisposable(d);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                QtLog.logError(throwable.getLocalizedMessage());
                // Marks this load as failed rather than ended, so the adapter's load-more footer
                // can retry it.
                adapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }

    /**
     * Reloads the whole screen in hops that alternate between the io and main threads. It loads
     * the board, binds it to the header, shows the getActivities() list, and then fetches the
     * first page with getActivityPage. onReciveNoticeEvent also calls it to refresh the screen.
     */
    @Override
    public void afterInit() {
        super.afterInit();
        // Resetting the cursor makes the last flatMap request the first page instead of continuing
        // after an earlier load.
        lastActivityId = null;
        Observable.create((ObservableOnSubscribe<BoardDTO>) emitter -> {
                    BoardDTO boardDTO = facade.loadBoardDTO();
                    // This must run before the doOnNext below, because setThemeColor2 writes into
                    // facade.getBoardDTO().
                    facade.setBoardDTO(boardDTO);
                    emitter.onNext(boardDTO);
                    emitter.onComplete();
                }
        ).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new Consumer<BoardDTO>() {
            @Override
            public void accept(BoardDTO boardDTO) throws Exception {
                headerView.bindBoard(boardDTO);
                setThemeColor2(boardDTO.getThemeColor());
            }
        }).observeOn(Schedulers.io()).flatMap(new Function<BoardDTO, ObservableSource<List<ActivityVO>>>() {
            @Override
            public ObservableSource<List<ActivityVO>> apply(BoardDTO boardDTO) throws Exception {
                return facade.getActivities();
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new Consumer<List<ActivityVO>>() {
            @Override
            public void accept(List<ActivityVO> activityDTOS) throws Exception {
                // A non-empty list is shown at once, with load-more kept off until the paged
                // result below turns it back on. An empty list leaves the adapter untouched.
                if (!activityDTOS.isEmpty()) {
                    adapter.setList(activityDTOS);
                    adapter.getLoadMoreModule().setEnableLoadMore(false);
                }
            }
        }).observeOn(Schedulers.io()).flatMap(new Function<List<ActivityVO>, ObservableSource<List<ActivityVO>>>() {
            @Override
            public ObservableSource<List<ActivityVO>> apply(List<ActivityVO> activityVOS) throws Exception {
                // lastActivityId is still null after the reset, so this fetches the first page.
                return facade.getActivityPage(lastActivityId);
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<ActivityVO>>() {
            @Override
            public void onNext(List<ActivityVO> activityVOS) {
                if (activityVOS.isEmpty()) {
                    // The empty view appears only when neither step produced items; a list already
                    // filled by getActivities() stays as it is.
                    if (adapter.getData().isEmpty()) {
                        adapter.setEmptyView(createEmptyView());
                    }
                } else {
                    // The first page replaces whatever the earlier step showed. For example, 20
                    // items keep paging open through loadMoreComplete, while 12 items end it with
                    // loadMoreEnd(true).
                    adapter.setList(activityVOS);
                    adapter.getLoadMoreModule().setEnableLoadMore(true);
                    lastActivityId = activityVOS.get(activityVOS.size() - 1).getId();
                    if (activityVOS.size() < 20) {
                        adapter.getLoadMoreModule().loadMoreEnd(true);
                    } else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                QtLog.logError(throwable.getLocalizedMessage());
                ErrorCodeService service = ServiceRouter.getService(ErrorCodeService.class);
                int errorCode = service.getErrorCode(throwable);
                // If the board no longer exists, the screen closes instead of showing an empty or
                // failed state.
                if (errorCode == ErrorCode.KANBAN_NOT_EXIST.getCode()) {
                    finish();
                    return;
                }
                // Otherwise what is shown stays. An empty list gets the empty view, and a filled
                // list gets a failed footer with load-more re-enabled so the page can be retried.
                if (adapter.getData().isEmpty()) {
                    adapter.setEmptyView(createEmptyView());
                } else {
                    adapter.getLoadMoreModule().setEnableLoadMore(true);
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        scrollLayout = findViewById(R.id.coordinator);
        // The header receives the facade built in preInit; if this ran first, the header would get
        // null.
        headerView = new BoardSettingHeader(this, facade);
    }

    @Override
    protected void preInit() {
        super.preInit();
        // The facade is keyed by the lander's tag and boardId. subscribeActivity starts its
        // activity subscription, which onDestroy ends with unsubscribeActivity.
        facade = new BoardSettingFacade(getLander().getTag(), boardId);
        facade.subscribeActivity();
        // This registration pairs with the unregister in onDestroy; the @Subscribe methods below
        // receive nothing until it runs.
        ServiceRouter.getService(EventBusService.class).register(this);
    }

    @Override
    protected void initListener() {
        CoordinatorLayout.LayoutParams topAreaLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        // The header becomes the top area of the QMUI continuous nested scroll, so it scrolls away
        // before the list below takes over.
        topAreaLayoutParams.setBehavior(new QMUIContinuousNestedTopAreaBehavior(this));
        scrollLayout.setTopAreaView(headerView.getRootView(), topAreaLayoutParams);

        // The list has to be a QMUIContinuousNestedBottomRecyclerView to act as the bottom area.
        // It is created here, so createEmptyView works only after this point.
        recyclerView = new QMUIContinuousNestedBottomRecyclerView(this);
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);

        CoordinatorLayout.LayoutParams bottomAreaLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        bottomAreaLayoutParams.setBehavior(new QMUIContinuousNestedBottomAreaBehavior());
        scrollLayout.setBottomAreaView(recyclerView, bottomAreaLayoutParams);

        adapter = new DynamicAdapter(this);
        if (recyclerView.getItemDecorationCount() == 0) {
            LinearItemDecoration.Builder builder = RecyclerViewDivider.linear();
            // Leaves a 24dp gap between activity items.
            builder.dividerSize(DensityUtils.dp2px(this, 24f));
            recyclerView.addItemDecoration(builder.build());
        }
        // Scrolling near the end calls loadMoreActivities, which appends the page after
        // lastActivityId.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreActivities();
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        // If the first page does not fill the screen, the footer does not start a load by itself;
        // auto load-more fires only once the list overflows.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.board_setting_page_title);
    }

    @Override
    protected int getThemeColor2() {
        return themeColor;
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
    }

    @Override
    public int isWindowTranslucent() {
        return R.layout.activity_board_detail_setting;
    }

    @Override
    protected void setThemeColor2(int themeColor2) {
        super.setThemeColor2(themeColor2);
        // Also stores the color in the cached BoardDTO so later readers of the facade see it. This
        // needs getBoardDTO() to be set already, which afterInit ensures before it calls this
        // method.
        this.facade.getBoardDTO().setThemeColor(themeColor2);
        headerView.applyTheme(themeColor2, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    protected void onBoardStarUpdateEvent(final BoardStarUpdateEvent boardStarUpdateEvent) {
        headerView.setStarChecked(boardStarUpdateEvent.isStar());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        headerView.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // facade can be null if the activity is destroyed before preInit assigns it. The event-bus
        // unregister below runs in either case.
        if (facade != null) {
            facade.clearDisposables();
            facade.unsubscribeActivity();
        }

        ServiceRouter.getService(EventBusService.class).unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveBoardActivityEvent(final ActivityEvent2 activityEvent) {
        BoardDTO boardDTO = facade.getBoardDTO();
        // Events for other boards arrive on the same bus and are dropped by comparing board ids.
        if (!TextUtils.equals(activityEvent.getActivityDTO().getBoardId(), boardDTO.getId())) {
            return;
        }

        // a new activity of this board goes on top of the list
        if (activityEvent.getIndex() == ActivityMOKt.CMD_KB_ACTIVITY_KANBAN_CREATE) {
            ActivityVO activityVO = facade.buildActivityVO(activityEvent.getActivityDTO());
            // An empty adapter gets a new one-item list. Otherwise the item is inserted at
            // position 0 so the newest activity stays on top.
            if (adapter.getData().isEmpty()) {
                List<ActivityVO> activityDTOS = new ArrayList<>();
                activityDTOS.add(activityVO);
                adapter.setList(activityDTOS);
            } else {
                adapter.addData(0, activityVO);
            }
        }
    }

    @Override
    protected void handleMemberEvent(BoardSyncState boardSyncState) {
        super.handleMemberEvent(boardSyncState);
        // After the base class handles the event, the header drops that account.
        headerView.onMemberRemoved(boardSyncState.getAccountId());
    }

    @Override
    public void onReciveBoardMemberUpdateEvent(BoardSyncState boardSyncState) {
        super.onReciveBoardMemberUpdateEvent(boardSyncState);
        int index = boardSyncState.getIndex();
        // In this method, only member additions update the header.
        if (index == KanbanMOKt.CMD_KANBAN_MEMBER_ADD) {
            headerView.onMemberAdded(boardSyncState.getAccountId());
        }
    }

    @Override
    public void onReciveBoardUpdateEvent(final BoardEvent boardEvent) {
        super.onReciveBoardUpdateEvent(boardEvent);
        // The event index selects which field changed. Name, description, archived flag, share and
        // blockade each copy one field into the cached BoardDTO and refresh that part of the
        // header. Role and protection changes replace the whole cached DTO.
        int index = boardEvent.getIndex();
        BoardDTO boardDTO = facade.getBoardDTO();
        if (index == KanbanMOKt.CMD_KANBAN_NAME_UPDATE) {
            boardDTO.setName(boardEvent.getBoardDTO().getName());
            headerView.setBoardName(boardDTO.getName());
        } else if (index == KanbanMOKt.CMD_KANBAN_DESC_UPDATE) {
            boardDTO.setDescribe(boardEvent.getBoardDTO().getDescribe());
            headerView.setBoardDesc(boardDTO.getDescribe());
        } else if (index == KanbanMOKt.CMD_KANBAN_ARCHIVED_UPDATE) {
            QtLog.logError("KanbanArchived:old = " + boardDTO.isArchived() + ",new = " + boardEvent.getBoardDTO().isArchived());
            boardDTO.setArchived(boardEvent.getBoardDTO().isArchived());
            QtLog.logError("KanbanArchived:update = " + boardDTO.isArchived());
            headerView.updateArchiveText();
        } else if (index == KanbanMOKt.CMD_KANBAN_SHARE_ENABLE_UPDATE) {
            boardDTO.setShareEnable(boardEvent.getBoardDTO().getShareEnable());
            // Share and blockade changes both pass both values, because updateShare takes the
            // combined state.
            headerView.updateShare(boardDTO.getShareEnable(), boardDTO.getBlockade());
        } else if (index == KanbanMOKt.CMD_KANBAN_BLOCKADE) {
            boardDTO.setBlockade(boardEvent.getBoardDTO().getBlockade());
            headerView.updateShare(boardDTO.getShareEnable(), boardDTO.getBlockade());
        } else if (index == KanbanMOKt.CMD_KANBAN_MEMBER_ROLE_UPDATE) {
            facade.setBoardDTO(boardEvent.getBoardDTO());
            headerView.refresh();
        } else if (index == KanbanMOKt.CMD_KANBAN_PROTECTION_UPDATE) {
            facade.setBoardDTO(boardEvent.getBoardDTO());
            headerView.setProtectionState(boardEvent.getBoardDTO().getProtection());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveNoticeEvent(AccountLogoutEvent accountLogoutEvent) {
        // reload when the logged-out account has an activity in the list
        final List<ActivityVO> snapshot = new ArrayList<>(adapter.getData());
        // Maps the logged-out account id to the index of its first activity in the snapshot, or -1
        // if none matches. For example, a match at position 3 yields 3 and triggers a full
        // afterInit reload, while -1 does nothing.
        addDisposable(Observable.just(accountLogoutEvent.getAccountId()).map(new Function<String, Integer>() {
            @Override
            public Integer apply(String s) throws Exception {
                List<ActivityVO> data = snapshot;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getAccountId().equals(s)) {
                        return i;
                    }
                }
                return -1;
            }
        }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer >= 0) {
                    afterInit();
                }
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketReconnect(SocketReconnectEvent socketReconnectEvent) {
        QtLog.logWarn("Socket 重新连接成功");
        // Renews the facade's activity subscription after the socket reconnects.
        facade.subscribeActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdate(UserInfoUpdateEvent updateEvent) {
        // Updates that come from the settings screen are skipped; all others refresh that member
        // in the header.
        if (updateEvent.isFromSetting()) {
            return;
        }
        headerView.updateMember(updateEvent.getUserDTO());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void systemStatusChange(NetworkStateHolder networkStateHolder) {
        // Every network state other than UNAVAILABLE calls subscribeActivity again, so each such
        // change renews the subscription.
        if (networkStateHolder.state == NetworkState.UNAVAILABLE) {
            return;
        }
        QtLog.logWarn("网络变化，重新订阅看板动态消息");
        facade.subscribeActivity();
    }
}
