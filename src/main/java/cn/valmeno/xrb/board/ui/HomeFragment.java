/*
 * Drives the home screen: a RecyclerView of item blocks plus a top banner for lost network or an
 * expiring membership. The code treats position 0 as the slot for the RecentCardAllVO
 * deadline-card block and the last position as the RecentBoardAllVO block. Full data arrives
 * through lazyLoad, which replaces every adapter item with the facade's home data. syncData asks
 * the server for change flags and reposts them as a FlagPair, which synOver turns back into
 * lazyLoad. EventBus handlers patch cached card and board DTOs in place through findCard and
 * removeCard, and fall back to a full reload for board, group or membership changes. The facade
 * created in parseArguments and the adapter built in initListeners are shared by every loader and
 * handler.
 */
package cn.valmeno.xrb.board.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.bean.NetworkStateHolder;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.model.DataListing;
import cn.valmeno.xrb.base.service.model.State;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.SPService;
import cn.valmeno.xrb.base.service.thread.ThreadHelper;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.service.network.NetworkUtils;
import cn.valmeno.xrb.base.service.utils.UrlUtils;
import cn.valmeno.xrb.base.ui.error.WarnToastKt;
import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment;
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper;
import cn.valmeno.xrb.board.sdk.event.AttachmentEvent;
import cn.valmeno.xrb.board.sdk.event.BoardEntry;
import cn.valmeno.xrb.board.sdk.event.BoardEvent;
import cn.valmeno.xrb.board.sdk.event.BoardFlagEvent;
import cn.valmeno.xrb.board.sdk.event.BoardSyncState;
import cn.valmeno.xrb.board.sdk.event.CardAccountEvent;
import cn.valmeno.xrb.board.sdk.event.CardEvent;
import cn.valmeno.xrb.board.sdk.event.CardLabelEvent;
import cn.valmeno.xrb.board.sdk.event.CardToDoEvent;
import cn.valmeno.xrb.board.sdk.event.FlagPair;
import cn.valmeno.xrb.board.sdk.event.GroupMoveKanbanEvent;
import cn.valmeno.xrb.board.sdk.event.KanbanGroupEvent;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.CardDTO;
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO;
import cn.valmeno.xrb.board.ui.activity.CreateBoardActivity;
import cn.valmeno.xrb.board.ui.adapter.holder.RecentBoardHolder;
import cn.valmeno.xrb.board.ui.adapter.holder.RecentDeadLineCardManager;
import cn.valmeno.xrb.board.ui.adapter.holder.StarBoardHolder;
import cn.valmeno.xrb.board.ui.domain.RecentBoardAllVO;
import cn.valmeno.xrb.board.ui.domain.RecentCardAllVO;
import cn.valmeno.xrb.board.ui.facade.BaseObserver;
import cn.valmeno.xrb.board.ui.facade.BoardPageFacade;
import cn.valmeno.xrb.board.ui.widget.dragadapter.BaseItemAdapter;
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.ViewHolderManagerGroup;
import cn.valmeno.xrb.notification.sdk.NoticeDTO;
import cn.valmeno.xrb.notification.sdk.NoticeDtoHolder;
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent;
import cn.valmeno.xrb.user.sdk.event.UpdateInfoEvent;
import cn.valmeno.xrb.user.sdk.event.UserInfoUpdateEvent;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import im.valmeno.xrb.msg.mo.kanban.CardMOKt;
import im.valmeno.xrb.msg.mo.kanban.KanbanMOKt;
import im.valmeno.xrb.msg.mo.kanban.TodoListMOKt;
import im.valmeno.xrb.msg.mo.user.GroupMOKt;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * @Description 首页Fragment
 */
public class HomeFragment extends KBLoginFragment {

    /**
     * 表示当前是第一次启动 true
     */
    private boolean firstResume = true;

    /**
     * 最开始玩应用加载数据时
     */
    private boolean firstLoading = true;

    /**
     * 是否正在加载数据
     */
    volatile boolean dataLoading = false;

    /**
     * 是否正在同步数据
     */
    volatile boolean syncing = false;

    /**
     * 上一次同步数据的时间
     */
    private volatile long lastSyncTime;

    /**
     * Created in parseArguments from the login tag. Every load, sync, pay check and ticket request
     * goes through it, and synOver treats a null value as "not ready yet".
     */
    private BoardPageFacade boardPageFacade;
    private RecyclerView recyclerView;
    /**
     * Built in initListeners. Handlers assume that index 0 holds the RecentCardAllVO block when
     * one exists, and that the last index holds a RecentBoardAllVO.
     */
    private BaseItemAdapter adapter;
    private QMUITopBarLayout topBar;
    /**
     * Made visible when lazyLoad receives an empty list, or fails while the adapter holds nothing.
     */
    private ViewGroup emptyRoot;
    private AppCompatButton emptyButton;
    // 加载进度对话框
    private QMUITipDialog loadingDialog = null;
    // 网络错误 or 续费提醒
    TextView networkErrorView;
    /**
     * Renders the RecentCardAllVO block. It is kept as a field so onDestroy can release it.
     */
    private RecentDeadLineCardManager deadLineCardManager;

    /**
     * Attaches an empty Bundle so the fragment has arguments set even though it reads none itself.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses what the banner shows. With no network, the offline banner appears at once. With
     * network, the banner is hidden and the facade's LiveData pair (trial flag, days left) decides
     * whether an expiry reminder appears. It is called on every resume and on every
     * NetworkStateHolder event, so the banner follows connectivity changes.
     */
    private void refreshPayExpireTip() {
        final boolean hasNetwork = NetworkUtils.isNetworkAvailable(activity);

        if (!hasNetwork) {
            networkErrorView.setVisibility(View.VISIBLE);
            showTipBanner(true, "网络连接异常，请检查网络");
        } else {
            networkErrorView.setVisibility(View.GONE);

            // 判断是否需要进行续费过期提醒
            boardPageFacade.checkUserPayStatus().observe(this, pair -> {
                    if (!hasNetwork) {
                        return;
                    }

                    // The preferences service is fetched with the facade's service token rather
                    // than the global lookup used elsewhere in this class.
                    SPService spService = ServiceRouter.getService(boardPageFacade.getServiceToken(), SPService.class);

                    // 同一剩余天数只提示一次
                    boolean showPayExpire = spService.getSharedPreferences().getBoolean("showPayExpire-" + pair.getSecond(), true);

                    if (!showPayExpire) {
                        return;
                    }

                    // 写入已显示过的标志位
                    spService.getSharedPreferences().edit().putBoolean("showPayExpire-" + pair.getSecond(), false).apply();

                    // Reuses the network-error view, with the same colors that showTipBanner uses
                    // for its non-offline style.
                    networkErrorView.setVisibility(View.VISIBLE);
                    networkErrorView.setBackgroundColor(Color.parseColor("#FFF4DB"));
                    networkErrorView.setTextColor(Color.parseColor("#585547"));

                    boolean isTrial = pair.getFirst();
                    int days = pair.getSecond();

                    // The message ends in a comma so the clickable suffix follows it directly. The
                    // trial wording replaces it when the pair's first value is true.
                    String msg = "你的高级版权益还有 " + days + " 天过期，";

                    if (isTrial) {
                        msg = "你的高级版试用权益还有 " + days + " 天过期，";
                    }

                    SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                    // start marks where the link text begins, so both spans cover only the
                    // appended suffix and not the message.
                    int start = builder.length();
                    builder.append("立即续订");
                    // HomeTitleClickSpan receives the fragment so it can act on a tap. The
                    // ForegroundColorSpan gives the suffix the banner's own text color.
                    builder.setSpan(new HomeTitleClickSpan(HomeFragment.this), start, builder.length(), Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#585547")), start, builder.length(),
                            Spanned
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                    networkErrorView.setText(builder);
                    // LinkMovementMethod is what routes touches to the ClickableSpan. Without it
                    // the suffix renders but does not react.
                    networkErrorView.setMovementMethod(LinkMovementMethod.getInstance());
                    // 延迟隐藏
                    ThreadHelper.postDelayed2(new HideViewRunnable(HomeFragment.this), 5000L);
                }


            );

        }
    }

    /**
     * 同步看板数据 和 卡片的数据
     */
    private synchronized void syncData() {

        // Throttle: a sync starts only when more than 10000 ms have passed since the last one
        // started. For example, a resume 4 s after the sync in initListeners is ignored. Because
        // the method is synchronized, two callers cannot both pass this check before lastSyncTime
        // is updated.
        if (System.currentTimeMillis() - lastSyncTime > 10000) {
            // A sync that is older than 10 s but still running also blocks a new one. syncing is
            // cleared only in onError or onComplete.
            if (syncing) {
                return;
            }

            // lastSyncTime is set at the start, not at the finish, so the 10 s window counts from
            // the request.
            lastSyncTime = System.currentTimeMillis();
            syncing = true;

            // The progress bar appears only for the first sync of the fragment's life. Later syncs
            // run without it.
            if (firstLoading) {
                firstLoading = false;
                findView(R.id.cpb_loading).setVisibility(View.VISIBLE);
            }

            // Emits a pair of (boards changed, cards changed), as the log line in onNext spells
            // out.
            boardPageFacade.loadBoardFlags()
                    .subscribe(new Observer<Pair<Boolean, Boolean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Each subscription in this class is handed to addDisposable in
                            // onSubscribe.
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(Pair<Boolean, Boolean> pair) {

                            // Hides the progress bar on every emitted pair, whether or not this
                            // sync showed it.
                            findView(R.id.cpb_loading).setVisibility(View.GONE);

                            QtLog.logInfo("同步所有的信息成功 ,hasNewBoardData = " + pair.getFirst() + ",hasNewCardData: = " + pair.getSecond());

                            //是否有新的数据
                            if (pair.getFirst() || pair.getSecond()) {
                                QtLog.logWarn("有新数据，触发获取数据 -- fetchData ");
                                // The flags are posted on the EventBus found by the account tag
                                // rather than acted on here. synOver receives them on the main
                                // thread and calls lazyLoad when either flag is true.
                                ServiceRouter.getService(lander.getTag(), EventBusService.class).post(new FlagPair(pair.getFirst(), pair.getSecond()));
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // syncing must be cleared on error as well, or every later syncData
                            // call would return early.
                            syncing = false;

                            findView(R.id.cpb_loading).setVisibility(View.GONE);
                            QtLog.logError("同步所有的信息，错误：" + Thread.currentThread().getName());
                        }

                        @Override
                        public void onComplete() {
                            QtLog.logWarn("同步数据完成");
                            syncing = false;
                        }
                    });

        }
    }

    @Override
    public void lazyLoad() {
        if (dataLoading) {
            return;
        }

        dataLoading = true;
        boardPageFacade.loadHomeData().subscribe(new Observer<List<Object>>() {

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(List<Object> holders) {
                QtLog.logWarn("数据源 ：" + holders.size());
                // An empty result shows the empty state but leaves the old adapter items in place.
                if (holders.isEmpty()) {
                    emptyRoot.setVisibility(View.VISIBLE);
                } else {
                    emptyRoot.setVisibility(View.GONE);
                    // setItems replaces everything, including any RecentCardAllVO block that
                    // loadRecentCards inserted earlier.
                    adapter.setItems(holders);
                }
            }

            @Override
            public void onError(Throwable e) {
                QtLog.logError("首页数据源错误 ：" + e.getLocalizedMessage());
                dataLoading = false;
                // On error the empty state appears only if nothing was loaded before, so earlier
                // content stays visible.
                if (adapter.getItems().isEmpty()) {
                    emptyRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {
                // dataLoading clears only when the source terminates, either here or in onError.
                dataLoading = false;
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardStarUpdateEvent(BoardStarUpdateEvent event) {
        // Only starring a board triggers a reload. Unstarring is ignored by this handler.
        if (event.isStar()) {
            lazyLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardUpdate(BoardEvent event) {

        // Theme, delete, name and archive commands all reload the list. Other board commands are
        // ignored.
        switch (event.getIndex()) {
            case KanbanMOKt.CMD_KANBAN_THEME_UPDATE:
            case KanbanMOKt.CMD_KANBAN_DELETE:
                lazyLoad();
                break;
            case KanbanMOKt.CMD_KANBAN_NAME_UPDATE:
            case KanbanMOKt.CMD_KANBAN_ARCHIVED_UPDATE:
                lazyLoad();
                break;
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row after a configuration change so the holders redraw with the new
        // resources.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateBoard(BoardEntry boardEntry) {
        QtLog.logWarn("触发获取数据 -- CreateBoardEvent ");
        lazyLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in parseArguments and releases the manager created in
        // initListeners. The null check covers a destroy that happens before initListeners ran.
        ServiceRouter.getService(EventBusService.class).unregister(this);

        if (deadLineCardManager != null) {
            deadLineCardManager.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveBoardMemberUpdateEvent(final BoardSyncState event) {
        // A member removal reloads only when the removed account is the logged-in one, matched
        // against lander's tag.
        if (event.getIndex() == KanbanMOKt.CMD_KANBAN_MEMBER_DELETE) {
            if (event.getAccountId().equals(lander.getTag())) {
                lazyLoad();
            }
        } else if (event.getIndex() == KanbanMOKt.CMD_KANBAN_MEMBER_ADD) {
            event.getAccountId().equals(lander.getTag());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveBoardUpdateEvent(final KanbanGroupEvent event) {
        // Deleting or reordering a group reloads the full list.
        if (event.getIndex() == GroupMOKt.CMD_GROUP_DELETE) {
            lazyLoad();
        } else if (event.getIndex() == GroupMOKt.CMD_GROUP_POSITION_UPDATE) {
            lazyLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveCardFileUpdateEvent(final AttachmentEvent event) {

        // Patches the cached card inside the block at position 0 instead of reloading. findCard
        // returns null when the card is not among the deadline cards, so events for other cards
        // are dropped.
        ComplexCardDTO target = findCard(event.getBoardId(), event.getCardId());

        if (target == null) {
            return;
        }

        if (event.getIndex() == CardMOKt.CMD_KB_CARD_ATTACHMENT_ADD) {
            // The attachment list may be null until the card's first attachment, so it is created
            // on demand.
            if (target.getAttachments() == null) {
                target.setAttachments(new ArrayList<>());
            }

            List<String> list = target.getAttachments();

            // Duplicate ids are skipped, so a repeated add event neither stores the id twice nor
            // triggers a redraw.
            if (list.indexOf(event.getAttachmentDTO().attachmentId) == -1) {
                list.add(event.getAttachmentDTO().attachmentId);
                adapter.notifyItemChanged(0);
            }
        } else if (event.getIndex() == CardMOKt.CMD_KB_CARD_ATTACHMENT_DELETE) {
            List<String> list = target.getAttachments();
            // Removal needs a non-empty list. remove(Object) drops the first equal id, and the
            // redraw happens only if the id was present.
            if (list == null || list.isEmpty()) {
                return;
            }

            if (list.indexOf(event.getAttachmentDTO().attachmentId) != -1) {
                list.remove(event.getAttachmentDTO().attachmentId);
                adapter.notifyItemChanged(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveCardLabelUpdateEvent(final CardLabelEvent event) {

        // Follows the same add/remove pattern as attachments, keyed on label id. Each real change
        // redraws position 0.
        ComplexCardDTO target = findCard(event.getBoardId(), event.getCardId());

        if (target == null) {
            return;
        }

        switch (event.getIndex()) {
            case CardMOKt.CMD_KB_CARD_LABEL_ADD:
                if (target.getLabelIds() == null) {
                    target.setLabelIds(new ArrayList<>());
                }

                List<String> list = target.getLabelIds();

                if (list.indexOf(event.getLabelId()) == -1) {
                    list.add(event.getLabelId());
                    adapter.notifyItemChanged(0);
                }
                break;
            case CardMOKt.CMD_KB_CARD_LABEL_DELETE:
                List<String> subList = target.getLabelIds();
                if (subList == null || subList.isEmpty()) {
                    return;
                }

                if (subList.indexOf(event.getLabelId()) != -1) {
                    subList.remove(event.getLabelId());
                    adapter.notifyItemChanged(0);
                }
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveCardMemberUpdateEvent(final CardAccountEvent event) {

        // Follows the same add/remove pattern for card members, keyed on account id.
        ComplexCardDTO target = findCard(event.getBoardId(), event.getCardId());

        if (target == null) {
            return;
        }

        switch (event.getIndex()) {
            case CardMOKt.CMD_KB_CARD_MEMBER_ADD:
                if (target.getMemberAIds() == null) {
                    target.setMemberAIds(new ArrayList<>());
                }

                List<String> list = target.getMemberAIds();

                if (list.indexOf(event.getAccountId()) == -1) {
                    list.add(event.getAccountId());
                    adapter.notifyItemChanged(0);
                }
                break;
            case CardMOKt.CMD_KB_CARD_MEMBER_DELETE:
                List<String> subList = target.getMemberAIds();
                if (subList == null || subList.isEmpty()) {
                    return;
                }

                if (subList.indexOf(event.getAccountId()) != -1) {
                    subList.remove(event.getAccountId());
                    adapter.notifyItemChanged(0);
                }
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveCardTodoUpdateEvent(final CardToDoEvent event) {

        ComplexCardDTO target = findCard(event.getBoardId(), event.getCardId());

        if (target == null) {
            return;
        }

        switch (event.getIndex()) {
            case TodoListMOKt.CMD_KB_TODO_CREATE:
                if (target.getTodoIds() == null) {
                    target.setTodoIds(new ArrayList<>());
                }

                List<String> list = target.getTodoIds();

                if (list.indexOf(event.getCardToDoDTO().todoId) == -1) {
                    list.add(event.getCardToDoDTO().todoId);
                    adapter.notifyItemChanged(0);
                }

                break;
            case TodoListMOKt.CMD_KB_TODO_DELETE:
                List<String> subList = target.getTodoIds();

                if (subList == null || subList.isEmpty()) {
                    return;
                }

                if (subList.indexOf(event.getCardToDoDTO().todoId) != -1) {
                    subList.remove(event.getCardToDoDTO().todoId);
                    adapter.notifyItemChanged(0);
                }
                break;
            case TodoListMOKt.CMD_KB_CHECK_CREATE:
                adapter.notifyItemChanged(0);
                break;
            case TodoListMOKt.CMD_KB_CHECK_STATUS_UPDATE:
                adapter.notifyItemChanged(0);
                break;
            case TodoListMOKt.CMD_KB_CHECK_DELETE:
                adapter.notifyItemChanged(0);
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveCardUpdateEvent(final CardEvent event) {

        // Either applies a field change to a cached deadline card, or decides whether a card that
        // is not shown should now join the list.
        CardDTO source = event.getCardDTO();

        ComplexCardDTO target = findCard(event.getCardDTO().getBoardId(), event.getCardDTO().getId());

        //如果在本地未找到卡片
        if (target == null) {
            // For a card that is not shown, only deadline, status or archive changes can bring it
            // into the window. Other commands return here.
            if (event.getIndex() == CardMOKt.CMD_KB_CARD_DEADLINE_UPDATE || event.getIndex() == CardMOKt.CMD_KB_CARD_STATUS_UPDATE ||
                    event.getIndex() == CardMOKt.CMD_KB_CARD_ARCHIVED_UPDATE) {
                //得到截止时间（7天）
                long endTime = AppContext.getCurrentTime() + 7 * 24 * 60 * 60 * 1000L;
                //截止时间在7天内、未完成、未归档且与自己相关时重新加载
                if (source.getGmtDeadline() < endTime && !source.isCompleted() && !source.isArchived() && (source.isJoin() ||
                        source.getCreatorId().equals(lander.getTag()))) {
                    // Example: at time T the window ends at T + 604800000 ms. A card due in 3
                    // days, not completed, not archived, and joined or created by this account
                    // causes the deadline list to be fetched again.
                    loadRecentCards();
                }
            }
            return;
        }

        // For a cached card, each command either edits the DTO and redraws position 0, or drops
        // the card through removeCard.
        switch (event.getIndex()) {
            case CardMOKt.CMD_KB_CARD_NAME_UPDATE:
                // The name is written and redrawn only when it differs, so repeated events cause
                // no extra redraws.
                if (!target.getName().equals(source.getName())) {
                    target.setName(source.getName());
                    adapter.notifyItemChanged(0);
                }
                break;
            case CardMOKt.CMD_KB_CARD_COMMENT_COUNT_UPDATE:
                if (target.getCommentCount() != source.getCommentCount()) {
                    target.setCommentCount(source.getCommentCount());
                    adapter.notifyItemChanged(0);
                }
                break;
            case CardMOKt.CMD_KB_CARD_DEADLINE_UPDATE:
                long oldDeadline = target.getGmtDeadline();
                long newDeadline = source.getGmtDeadline();
                // A deadline inside the 7-day window is stored; a later one removes the card. For
                // example, moving a deadline from 2 to 10 days ahead removes the card. The list is
                // refetched in both cases.
                if (oldDeadline != newDeadline) {
                    //7天内更新，7天外移除
                    long seven = AppContext.getCurrentTime() + (7 * 24 * 60 * 60 * 1000L);
                    if (newDeadline < seven) {
                        target.setGmtDeadline(newDeadline);
                        adapter.notifyItemChanged(0);
                    } else {
                        removeCard(target);
                    }
                }
                //重新加载近期卡片
                loadRecentCards();
                break;
            case CardMOKt.CMD_KB_CARD_REPEAT_METHOD_UPDATE:
                String oldRepeatMethod = target.getRepeatMethod();
                String newRepeatMethod = source.getRepeatMethod();
                // Objects.equals is used because either repeat method may be null. The list is
                // refetched afterwards, as for deadlines.
                if (!Objects.equals(oldRepeatMethod, newRepeatMethod)) {
                    target.setRepeatMethod(newRepeatMethod);
                    adapter.notifyItemChanged(0);
                }
                //重新加载近期卡片
                loadRecentCards();
                break;
            case CardMOKt.CMD_KB_CARD_STATUS_UPDATE:
                // Only a change to completed removes the card. A card that is reopened is not
                // re-added by this branch.
                if (source.isCompleted()) {
                    removeCard(target);
                }
                break;
            case CardMOKt.CMD_KB_CARD_ARCHIVED_UPDATE:
                // Only a change to archived removes the card. Unarchiving is left to other
                // reloads.
                if (source.isArchived()) {
                    removeCard(target);
                }
                break;
            case CardMOKt.CMD_KB_CARD_DELETE:
                // A deleted card is removed unconditionally.
                removeCard(target);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveGroupMoveKanbanEvent(GroupMoveKanbanEvent event) {
        // Moving a group to another board reloads everything.
        lazyLoad();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveNoticeEvent(NoticeDtoHolder holder) {
        NoticeDTO notice = holder.getNotice();
        int operationType = notice.getOperationType();
        // Acts only on notices whose operation type equals 3 and whose URL contains the board
        // detail path. From those it reads the kanbanId query parameter.
        if (operationType == 3) {
            String url = notice.getUrl();
            if (!TextUtils.isEmpty(url)) {
                Map<String, String> queryMas = UrlUtils.getQueryParams(url);
                if (url.contains("/kanban/detail")) {
                    String kanbanId = queryMas.get("kanbanId");
                    TextUtils.isEmpty(kanbanId);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume skips syncData because initListeners has already started a sync. Later
        // resumes sync, still subject to the 10 s throttle. The banner is refreshed on every
        // resume.
        if (firstResume) {
            //如果是第一次启动
            firstResume = false;
            QtLog.logWarn("BoardFragment  onResume：isFirstResume true");

        } else {
            QtLog.logWarn("BoardFragment  onResume：isFirstResume false");
            //不是第一次， 同步数据
            syncData();
        }

        refreshPayExpireTip();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateInfo(UpdateInfoEvent event) {
        // Reloads only for update type -3. Other update types are ignored.
        if (event.getUpdateType() == -3) {
            lazyLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdate(UserInfoUpdateEvent event) {

        // For avatar changes, finds the first row that shows the updated user and redraws only
        // that row.
        if (!event.isAvatarUpdate()) {
            return;
        }

        List<Object> objects = adapter.getItems();

        if (objects.isEmpty()) {
            return;
        }

        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.get(i);

            if (object instanceof RecentCardAllVO) {

                // Card rows match when the user is in any card's member list.
                List<ComplexCardDTO> list = ((RecentCardAllVO) object).cardVOList;

                for (CardDTO cardDTO : list) {
                    List<String> atIds = cardDTO.getMemberAIds();

                    if (atIds == null || atIds.isEmpty()) {
                        continue;
                    }

                    if (atIds.indexOf(event.getUserDTO().getAccountId()) != -1) {
                        adapter.notifyItemChanged(i);
                        // Returns after the first redraw, so a user who appears in several rows
                        // refreshes only the first of them.
                        return;
                    }

                }

            } else if (object instanceof RecentBoardAllVO) {

                // Only items rendered by StarBoardHolder (isWholeBoard true) are checked.
                // Recent-board items are skipped.
                if (!((RecentBoardAllVO) object).isWholeBoard) {
                    continue;
                }

                List<BoardDTO> list = ((RecentBoardAllVO) object).boardVOList;

                for (BoardDTO boardDTO : list) {
                    // Admins, members and observers are merged into a new list, so the DTO's own
                    // lists stay unchanged. Members may be null and are checked; admins and
                    // observers are added without a check.
                    List<String> atIds = new ArrayList<>(boardDTO.getAdminIds());
                    List<String> boardMemberIds = boardDTO.getMemberAIds();

                    if (boardMemberIds != null && !boardMemberIds.isEmpty()) {
                        atIds.addAll(boardMemberIds);
                    }

                    atIds.addAll(boardDTO.getObserverAIds());
                    if (atIds.indexOf(event.getUserDTO().getAccountId()) != -1) {
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }


    private void loadRecentCards() {
        // Refetches the deadline cards and syncs the block at position 0. An empty result removes
        // an existing block. A non-empty result refills the block in place, or inserts a new block
        // at the top.
        boardPageFacade.loadDeadlineCards().subscribe(new BaseObserver<List<ComplexCardDTO>>() {
            @Override
            public void onNext(List<ComplexCardDTO> cardVOList) {
                if (cardVOList.isEmpty()) {
                    if (adapter.getItem(0) instanceof RecentCardAllVO) {
                        adapter.removeItem(0);
                    }
                } else {
                    if (adapter.getItem(0) instanceof RecentCardAllVO) {
                        RecentCardAllVO original = (RecentCardAllVO) adapter.getItem(0);
                        if (original.cardVOList == null) {
                            original.cardVOList = new ArrayList<>();
                        }
                        // The existing block object is reused so that notifyItemChanged(0) redraws
                        // it instead of inserting a second block.
                        original.cardVOList.clear();
                        original.cardVOList.addAll(cardVOList);
                        adapter.notifyItemChanged(0);
                    } else {
                        RecentCardAllVO recentCardAllVO = new RecentCardAllVO();
                        recentCardAllVO.cardVOList = cardVOList;
                        adapter.insertItem(0, recentCardAllVO);
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }
        });
    }

    /**
     * 观察下单之后的数据
     */
    final void observeDataListing() {
        // Watches a ticket request from the facade. LOADING opens a tip dialog, LOADED closes it,
        // and any other state closes it and shows the state's message. Each emitted ticket opens
        // the webview route with the membership page URL built from AppConfig.socketIo and the
        // ticket as extras.
        DataListing<String> listing = boardPageFacade.createTicket();
        listing.getState().observe(this, state -> {
            if (state == State.Companion.getLOADING()) {
                loadingDialog = TipDialogHelper.createTipDialog(activity, "");
                loadingDialog.show();
            } else if (state == State.Companion.getLOADED()) {
                loadingDialog.dismiss();
            } else {
                //显示错误，弹出提示
                loadingDialog.dismiss();
                WarnToastKt.showWarnToast(state.getMsg(), activity);
            }
        });

        listing.getData().observe(this, pay_ticket -> {
            String scanPayUrl = AppConfig.socketIo + "/vip/#/pages/index/index";
            ARouter.getInstance().build("/webview/explorer/index").withString("EXTRA_URL", scanPayUrl).withString("EXTRA_PAY_TICKET", pay_ticket).navigation(activity);
        });
    }

    @Override
    protected void initListeners() {
        // Wires the search and create buttons through the throttled listener, builds the adapter,
        // starts the first sync and subscribes to refresh triggers.
        super.initListeners();
        setThrottledClickListener(findView(R.id.iv_search), v -> ARouter.getInstance().build("/board/search/board/index").navigation(activity));
        setThrottledClickListener(findView(R.id.iv_plus), v -> ARouter.getInstance().build("/board/create/board/index").withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim).navigation(activity));
        adapter = new BaseItemAdapter();
        deadLineCardManager = new RecentDeadLineCardManager(activity, lander.getTag());
        adapter.register(RecentCardAllVO.class, deadLineCardManager);
        // ViewHolderManagerGroup picks StarBoardHolder (index 0) when isWholeBoard is true and
        // RecentBoardHolder (index 1) otherwise.
        adapter.register(RecentBoardAllVO.class, new ViewHolderManagerGroup<RecentBoardAllVO>(new StarBoardHolder(activity, lander.getTag()), new RecentBoardHolder(activity, lander.getTag())) {

            @Override
            public int getManagerIndex(RecentBoardAllVO item) {
                if (item.isWholeBoard) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setAdapter(adapter);

        //发起同步操作
        syncData();

        // Every value emitted by triggerBoardRefresh reloads the list, and the Boolean itself is
        // ignored.
        boardPageFacade.triggerBoardRefresh().subscribe(new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                lazyLoad();
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }
        });
    }

    /**
     * 同步完成，是否有新的数据
     *
     * @param flag 2个参数，第一个看板是否新数据，第二个卡片是否有新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void synOver(FlagPair flag) {
        //如果当前的视图显示了
        if ((boardPageFacade == null || !viewCreated)) {
            // Drops the flags while the facade is missing or the view is not created, because
            // lazyLoad would touch the adapter and views.
            return;
        }

        QtLog.logWarn("触发获取数据 -- BoardSyncOverEvent ,hasNewData =  " + flag.getFirst());

        //有一个有就要加载数据
        if (flag.getFirst() || flag.getSecond()) {
            lazyLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void systemStatusChange(NetworkStateHolder event) {
        // Any connectivity change reruns the banner logic.
        refreshPayExpireTip();
    }


    @Override
    protected void parseArguments(Bundle args) {
        super.parseArguments(args);
        // Creates the facade for the logged-in account and registers on the EventBus. onDestroy
        // undoes the registration.
        boardPageFacade = new BoardPageFacade(lander.getTag());
        ServiceRouter.getService(EventBusService.class).register(this);
    }

    @Override
    protected void initViews(View rootView) {
        // Looks up the views, uses a vertical LinearLayoutManager, and sets up the empty state,
        // whose button opens CreateBoardActivity.
        super.initViews(rootView);
        topBar = findView(R.id.topbar);
        networkErrorView = findView(R.id.tv_error_net_work);
        topBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_content_bg_color));
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        //空状态view root
        emptyRoot = findView(R.id.empty_root);
        //空状态图标
        ((ImageView) findView(R.id.iv_empty_icon)).setImageResource(R.drawable.icon_empty_home_page);
        //空状态文字
        ((TextView) findView(R.id.tv_empty_text)).setText("创建看板，开始管理你的事项吧");

        emptyButton = findView(R.id.btn_empty);
        emptyButton.setVisibility(View.VISIBLE);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, CreateBoardActivity.class));
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardUpdate(BoardFlagEvent event) {
        // Maintains the recent-board block at the end of the list. A true flag means the board was
        // opened, a false flag means it was removed. Archived boards are ignored.
        if (event.getBoardDTO().isArchived()) {
            return;
        }

        List<Object> objects = adapter.getItems();
        if (objects.isEmpty()) {
            return;
        }

        Object last = objects.get(objects.size() - 1);

        if (!(last instanceof RecentBoardAllVO)) {
            return;
        }

        RecentBoardAllVO allVO = (RecentBoardAllVO) last;

        //如果是全部，添加一个
        if (allVO.isWholeBoard && event.getFlag()) {
            // When the last block is the whole-board one, a new recent block holding just this
            // board is appended after it.
            RecentBoardAllVO item = new RecentBoardAllVO();
            item.isWholeBoard = false;
            item.boardVOList = new ArrayList<>();
            item.boardVOList.add(event.getBoardDTO());
            adapter.addItem(item);
        } else {
            if (event.getFlag()) {

                // indexOf relies on BoardDTO equality. A board that is found moves to the front
                // and takes the event's browse time.
                int index = allVO.boardVOList.indexOf(event.getBoardDTO());

                //如果本地未找到，添加
                if (index == -1) {

                    // Caps the list at 10: with 10 boards, the last one is dropped before the new
                    // board goes to index 0, so the count stays at 10.
                    int count = allVO.boardVOList.size();
                    //如果不少于 10个，移除最后一个
                    if (count >= 10) {
                        allVO.boardVOList.remove(count - 1);
                    }

                    //添加在第一个
                    allVO.boardVOList.add(0, event.getBoardDTO());
                } else {
                    //移到第一个并更新浏览时间
                    BoardDTO first = allVO.boardVOList.remove(index);
                    first.setGmtBrowse(event.getBoardDTO().getGmtBrowse());

                    allVO.boardVOList.add(0, first);
                }

                //刷新小条
                adapter.notifyItemChanged(objects.size() - 1);
            } else {
                //如果删除成功
                if (allVO.boardVOList.remove(event.getBoardDTO())) {
                    // Redraws only when the board was actually in the list.
                    adapter.notifyItemChanged(objects.size() - 1);
                }
            }
        }

    }

    private ComplexCardDTO findCard(String boardId, String cardId) {
        // Finds a card with a probe DTO that holds only the id and board id, so the lookup follows
        // ComplexCardDTO.equals. The cached instance is returned, so callers mutate what the
        // adapter shows. Returns null when the adapter is empty, position 0 is not a card block,
        // or the card is absent.
        if (adapter.getItems().isEmpty()) {
            return null;
        }

        Object first = adapter.getItem(0);

        if (!(first instanceof RecentCardAllVO)) {
            return null;
        }

        RecentCardAllVO original = (RecentCardAllVO) first;

        List<ComplexCardDTO> list = original.cardVOList;

        if (list == null || list.isEmpty()) {
            return null;
        }

        ComplexCardDTO match = new ComplexCardDTO();
        match.setId(cardId);
        match.setBoardId(boardId);

        int index = list.indexOf(match);
        if (index == -1) {
            return null;
        }

        return list.get(index);
    }

    private void removeCard(ComplexCardDTO target) {
        // Removes a card from the block at position 0. When the last card goes, the whole item is
        // removed from the adapter instead of being redrawn empty.
        if (adapter.getItems().isEmpty()) {
            return;
        }

        Object first = adapter.getItem(0);

        if (!(first instanceof RecentCardAllVO)) {
            return;
        }

        RecentCardAllVO original = (RecentCardAllVO) first;

        List<ComplexCardDTO> list = original.cardVOList;

        if (list == null || list.isEmpty()) {
            return;
        }

        int index = list.indexOf(target);
        if (index == -1) {
            return;
        }

        list.remove(index);

        if (list.size() > 0) {
            adapter.notifyItemChanged(0);
        } else {
            adapter.removeItem(0);
        }
    }

    @Override
    public boolean shouldRegisterEventBus() {
        // Always returns true. The explicit registration happens in parseArguments.
        return true;
    }

    // 显示没有网络的提示
    private void showTipBanner(boolean isNoNetWork, CharSequence message) {
        // Shared banner painter. The offline style and the other style set different background
        // and text colors, and only the other style enables LinkMovementMethod for clickable text.
        networkErrorView.setVisibility(View.VISIBLE);

        if (isNoNetWork) {
            networkErrorView.setBackgroundColor(Color.parseColor("#FDE6E6"));
            networkErrorView.setTextColor(Color.parseColor("#FF4B54"));
        } else {
            networkErrorView.setMovementMethod(LinkMovementMethod.getInstance());
            networkErrorView.setBackgroundColor(Color.parseColor("#FFF4DB"));
            networkErrorView.setTextColor(Color.parseColor("#585547"));
        }

        networkErrorView.setText(message);
    }
}
