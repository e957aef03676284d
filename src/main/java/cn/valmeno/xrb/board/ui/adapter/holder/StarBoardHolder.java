/*
 * Shows the starred-boards section of the board home page as an inner grid of boards, with a
 * "more" entry that opens the full starred list. bindItem sets the more area's visibility and then
 * rebuilds the inner RecyclerView with a KanbanHomeStarAdapter. Tapping a board opens its detail
 * page, and the quick-action icon opens a bottom sheet whose choices go out through
 * BoardSendMessageService. While attached, the holder is registered on the team's event bus.
 * Unstar and reorder events then edit the adapter of the most recently bound RecyclerView, and
 * they do nothing before the first bind.
 */
package cn.valmeno.xrb.board.ui.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.ui.widget.decoration.v2.GridItemDecoration;
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView;
import cn.valmeno.xrb.base.ui.widget.dialog.ListBottomSheetBuilder;
import cn.valmeno.xrb.base.ui.widget.dialog.data.ListItemData;
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.BoardDTOKt;
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO;
import cn.valmeno.xrb.board.service.BoardDbOperationService;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity;
import cn.valmeno.xrb.board.ui.adapter.KanbanHomeStarAdapter;
import cn.valmeno.xrb.board.ui.domain.RecentBoardAllVO;
import cn.valmeno.xrb.board.ui.helper.CardLayoutHelper;
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.BaseViewHolder;
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.SimpleViewHolderManager;
import cn.valmeno.xrb.ma.sdk.CommonTrackService;
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent;
import cn.valmeno.xrb.user.sdk.event.StarKanbanMoveUpdateEvent;
import cn.zenranix.socket.sdk.BoardSendMessageService;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import com.lxj.xpopup.XPopup;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StarBoardHolder extends SimpleViewHolderManager<RecentBoardAllVO> {

    /**
     * The inner list from the latest bindRecyclerView call; both event handlers and setSpanCount2
     * read it, so it must be bound before they can act.
     */
    private RecyclerView recyclerView;
    private Context context;
    private String teamId;
    /**
     * Set in onViewHolderCreated and only toggled by setMoreVisible, which needs them non-null, so
     * holder creation must precede bindItem.
     */
    private LinearLayout moreLayout;
    private RelativeLayout moreContainer;


    public StarBoardHolder(Context context, String teamId) {
        this.context = context;
        this.teamId = teamId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_board_page_view;
    }

    @Override
    protected void onViewHolderCreated(@NonNull BaseViewHolder holder) {
        super.onViewHolderCreated(holder);
        // Each created holder overwrites these fields, so they always point at the views of the
        // holder created last.
        moreLayout = (LinearLayout) findView(holder, R.id.ll_more);
        moreContainer = (RelativeLayout) findView(holder, R.id.rl_more);
        TextView title = (TextView) findView(holder, R.id.snapTitle);
        title.setText(context.getString(R.string.home_left_bottom_dialog_item_star_board));
        // Clicks on the "more" area are throttled to 500 ms and handled on the main thread
        com.jakewharton.rxbinding2.view.RxView.clicks(moreContainer)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> FragmentRootActivity.startStarBoard(context));
    }

    /**
     * Reacts only to unstar events; a star event leaves the list unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardStarUpdateEvent(BoardStarUpdateEvent event) {
        QtLog.logDebug("WholeStarBoardManager:onBoardStarUpdateEvent," + event.getBoardId());
        if (!event.isStar() && recyclerView != null && recyclerView.getAdapter() instanceof KanbanHomeStarAdapter) {
            KanbanHomeStarAdapter adapter = (KanbanHomeStarAdapter) recyclerView.getAdapter();
            // A DTO carrying only the id is passed to remove, which locates the entry through
            // BoardDTO's equals.
            BoardDTO deleteModel = new BoardDTO();
            deleteModel.setId(event.getBoardId());
            // Above three items the adapter's own remove is used; at three or fewer the entry
            // leaves the backing list directly, the grid drops to one span and everything redraws.
            // For example, 3 boards become 2, shown in a single row.
            if (adapter.getData().size() > 3) {
                adapter.remove(deleteModel);
            } else {
                adapter.getData().remove(deleteModel);
                this.setSpanCount2(1);
                adapter.notifyDataSetChanged();
            }
            // The more entry is shown only while over four boards remain, for example hidden once
            // 5 drop to 4.
            setMoreVisible(adapter.getData().size() > 4);
        }
    }

    /**
     * Moves a board so it lands right after the board named by toKanbanId, or at the front when
     * that id is empty; an unknown source id ends the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStarKanbanMoveUpdateEvent(StarKanbanMoveUpdateEvent event) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof KanbanHomeStarAdapter) {
            String toKanbanId = event.getMo().getToKanbanId();
            String fromKanbanId = event.getMo().getFromKanbanId();
            KanbanHomeStarAdapter adapter = (KanbanHomeStarAdapter) recyclerView.getAdapter();
            int fromIndex = CollectionsKt.indexOfFirst(adapter.getData(), boardVO -> fromKanbanId.equals(boardVO.getId()));
            if (fromIndex == -1) {
                return;
            }
            int toIndex = 0;
            if (!TextUtils.isEmpty(toKanbanId)) {
                toIndex = CollectionsKt.indexOfFirst(adapter.getData(), boardVO -> toKanbanId.equals(boardVO.getId()));
                // A target id that is not found falls back to index 0, which the move code below
                // treats as "after the first item", not "to the front".
                toIndex = toIndex < 0 ? 0 : toIndex;
            }
            if (isValidPosition(fromIndex, adapter) && isValidPosition(toIndex, adapter)) {
                // Moving down: after removing the source, inserting at toIndex puts it just past
                // the target. For [A,B,C,D] with A to after C, from 0 and to 2 give [B,C,D] and
                // then [B,C,A,D].
                if (fromIndex < toIndex) {
                    adapter.getData().add(toIndex, adapter.getData().remove(fromIndex));
                    // Adapter positions count header views, so the header count is added to both
                    // data indexes.
                    adapter.notifyItemMoved(fromIndex + adapter.getHeaderLayoutCount(), toIndex + adapter.getHeaderLayoutCount());
                } else {
                    // An empty target id means the front. For [A,B,C,D] with D moved to the front,
                    // the result is [D,A,B,C].
                    if (toIndex == 0 && TextUtils.isEmpty(toKanbanId)) {
                        adapter.getData().add(toIndex, adapter.getData().remove(fromIndex));
                        adapter.notifyItemMoved(fromIndex + adapter.getHeaderLayoutCount(), toIndex + adapter.getHeaderLayoutCount());
                    } else {
                        // Moving up: the target keeps its index after the removal, so inserting at
                        // toIndex + 1 places the source after it. For [A,B,C,D] with D to after A,
                        // this gives [A,D,B,C].
                        adapter.getData().add(toIndex + 1, adapter.getData().remove(fromIndex));
                        adapter.notifyItemMoved(fromIndex + adapter.getHeaderLayoutCount(), toIndex + 1 + adapter.getHeaderLayoutCount());
                    }
                }
            }
        }
    }

    @Override
    public void onViewDetached(BaseViewHolder holder) {
        super.onViewDetached(holder);
        // Only the row bound last unregisters: a row replaced by a rebind leaves after the new one
        // attached.
        EventBusService service = ServiceRouter.getService(teamId, EventBusService.class);
        if (findView(holder, R.id.recyclerView) == recyclerView && service.getEventBus().isRegistered(this)) {
            service.getEventBus().unregister(this);
        }
        QtLog.logDebug("WholeStarBoardManager:onViewDetachedFromWindow");
    }

    @Override
    public void onViewAttached(BaseViewHolder holder) {
        super.onViewAttached(holder);
        EventBusService service = ServiceRouter.getService(teamId, EventBusService.class);
        // Guards against a second registration when the holder is attached again without a detach
        // in between.
        if (!service.getEventBus().isRegistered(this)) {
            service.register(this);
        }
        QtLog.logDebug("WholeStarBoardManager:onViewAttachedToWindow");
    }

    /**
     * Casts to GridLayoutManager, which bindRecyclerView always installs; calling this before any
     * bind would dereference a null recyclerView.
     */
    private void setSpanCount2(int spanCount) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanCount(spanCount);
    }

    /**
     * Builds a fresh adapter on every bind and also refreshes the recyclerView field the event
     * handlers read.
     */
    private void bindRecyclerView(BaseViewHolder holder, RecentBoardAllVO o) {
        recyclerView = (RecyclerView) findView(holder, R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        if (DeviceUtils.isTablet(context)) {
            // The pair's first value is used as the column count of a vertical grid, and the
            // second as the right padding.
            final Pair<Integer, Integer> earViewWidth = CardLayoutHelper.getMediumCardLayout(context);
            GridLayoutManager layoutManager = new GridLayoutManager(context, earViewWidth.getFirst(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            int leftDistance = DensityUtils.dp2px(context, 20);
            int rightDistance = earViewWidth.getSecond();
            recyclerView.setPadding(leftDistance, DensityUtils.dp2px(context, 0), rightDistance, DensityUtils.dp2px(context, 0));
        } else {
            // On phones the grid scrolls horizontally, so span count is the number of rows. It has
            // two rows unless there are two or fewer boards, in which case one row holds them side
            // by side.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            if (o.boardVOList.size() > 2) {
                setSpanCount2(2);
            } else {
                setSpanCount2(1);
            }
            recyclerView.setPadding(DensityUtils.dp2px(context, 20), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 20), DensityUtils.dp2px(context, 0));
        }

        // The RecyclerView can be bound again, so spacing is added only once to keep the gaps from
        // stacking up.
        if (recyclerView.getItemDecorationCount() == 0) {
            GridItemDecoration.Builder builder = new GridItemDecoration.Builder();
            builder.setHeight(DensityUtils.dp2px(context, 12));
            builder.setWidth(DensityUtils.dp2px(context, 12));
            GridItemDecoration decoration = builder.build();
            recyclerView.addItemDecoration(decoration);
        }
        KanbanHomeStarAdapter kanbanAdapter = new KanbanHomeStarAdapter(o.boardVOList, teamId);
        kanbanAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Opens the board detail route with the board's id and theme color, then records
                // the click with its position.
                BoardDTO item = kanbanAdapter.getItem(position);
                ARouter.getInstance()
                        .build("/board/detail/board/index")
                        .withString(ThemeColors.ExtraKeys.boardId, item.getId())
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, item.getThemeColor())
                        .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                        .navigation(context);
                ServiceRouter.getService(CommonTrackService.class).trackRecentKanbanClick("全部看板", position);
                QtLog.logWarn("当前看板，Position = " + position);
            }
        });
        kanbanAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                //一键操作
                if (view.getId() == R.id.iv_quick_opr) {
                    BoardDTO item = kanbanAdapter.getItem(position);
                    showBoardActions(item);
                }
            }
        });
        recyclerView.setAdapter(kanbanAdapter);
    }

    private void showBoardActions(final BoardDTO board) {
        List<ListItemData> actions;
        // Non-admins get two actions. Admins also get archive and delete, with delete in its own
        // color.
        if (!BoardDTOKt.isAdmin(board, teamId)) {
            actions = Arrays.asList(
                    new ListItemData("取消星标", -1, -1, "updateStar")
                    , new ListItemData("分组", -1, -1, "group")
            );
        } else {
            actions = Arrays.asList(
                    new ListItemData("取消星标", -1, -1, "updateStar")
                    , new ListItemData("分组", -1, -1, "group")
                    , new ListItemData("归档", -1, -1, "archive")
                    , new ListItemData("删除", -1, Color.parseColor("#E9407D"), "delete")
            );
        }
        ListBottomSheetBuilder builder = new ListBottomSheetBuilder(context);
        builder.addItems(actions);
        builder.setShowCancelView(true);
        builder.setListener(new ListBottomSheetBuilder.SimpleListItemListener() {
            @Override
            public void onItemClick(QMUIBottomSheetV2 sheet, View itemView, int position, ListItemData data) {
                sheet.dismiss();
                // Choices are dispatched by their action key rather than by list position, so the
                // order of the two lists does not matter.
                if (data.getAction().equals("updateStar")) {//取消星标
                    // Unstarring only sends the request; the list itself changes when a
                    // BoardStarUpdateEvent arrives.
                    ServiceRouter.getService(teamId, BoardSendMessageService.class).sendBoardStatus(board.getId(), false);
                } else if (data.getAction().equals("archive")) {//归档
                    ServiceRouter.getService(teamId,
                            BoardSendMessageService.class).sendBoardJoinFlag(board.getId(), true);
                } else if (data.getAction().equals("delete")) {//删除
                    // Delete goes through a confirmation dialog instead of sending at once.
                    showDeleteConfirm(board);
                } else if (data.getAction().equals("group")) {//分组
                    BoardDbOperationService service = ServiceRouter.getService(teamId, BoardDbOperationService.class);
                    KanbanGroupDTO groupDTO = service.findKanbanGroup(board.getId());
                    // Stays null when the board belongs to no group, and the group picker receives
                    // that null under "group_id".
                    String groupId = null;
                    if (groupDTO != null) {
                        groupId = groupDTO.getId();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("board_id", board.getId());
                    bundle.putString("group_id", groupId);
                    FragmentRootActivity.startSelectGroup(context, bundle);
                }
            }
        });
        QMUIBottomSheetV2 sheet = builder.build();
        sheet.show();
    }


    /**
     * Sets the more area before binding the grid; the sizing that onBoardStarUpdateEvent applies
     * later is based on the adapter's count instead.
     */
    @Override
    public void bindItem(BaseViewHolder holder, RecentBoardAllVO o) {
        //是否显示“更多”区域
        setMoreVisible(o.hasMore);
        //绑定数据
        bindRecyclerView(holder, o);

    }

    /**
     * Checks any index, not only a source index, against the adapter's data size.
     */
    private boolean isValidPosition(int fromIndex, KanbanHomeStarAdapter adapter) {
        return fromIndex >= 0 && fromIndex < adapter.getData().size();
    }

    @SuppressLint("CheckResult")
    private void setMoreVisible(boolean hasMore) {
        // Tablets always hide the more area.
        if (DeviceUtils.isTablet(context)) {//pad不显示
            moreLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            // Clickability follows visibility, so a hidden more area cannot start the full starred
            // list.
            moreContainer.setClickable(hasMore);
        }
    }

    private void showDeleteConfirm(final BoardDTO board) {
        TwoBtnConfirmPopupView confirmPopupView = new TwoBtnConfirmPopupView(context);
        confirmPopupView.setTitle("删除看板");
        confirmPopupView.setContent("删除后，此看板将进入回收站并保留30天，所有成员无法查看");
        // The delete request, carrying the board's id and name, is sent only when the user
        // confirms.
        confirmPopupView.setConfirmListener(
                () -> ServiceRouter.getService(teamId,
                        BoardSendMessageService.class).sendBoardYield(board.getId(), board.getName()));
        new XPopup.Builder(context).asCustom(confirmPopupView);
        confirmPopupView.show();
    }
}
