/*
 * Renders the recently viewed boards section of the board home page as one row holding a nested
 * list. Binding sets the title and builds a grid on tablets or a vertical list on phones. Tapping
 * a board opens its detail screen, and the quick-operation icon opens an action sheet. The last
 * bound inner list is kept in a field. While attached, the holder listens on the tenant's event
 * bus for star changes and patches the matching board in place. Sheet actions send star, archive
 * or delete requests through the tenant's message service, or open group selection.
 */
package cn.valmeno.xrb.board.ui.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration;
import cn.valmeno.xrb.base.ui.widget.decoration.v2.GridItemDecoration;
import cn.valmeno.xrb.base.ui.widget.dialog.ListBottomSheetBuilder;
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView;
import cn.valmeno.xrb.base.ui.widget.dialog.data.ListItemData;
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.BoardDTOKt;
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO;
import cn.valmeno.xrb.board.service.BoardDbOperationService;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity;
import cn.valmeno.xrb.board.ui.adapter.RecentScanBoarddapter;
import cn.valmeno.xrb.board.ui.domain.RecentBoardAllVO;
import cn.valmeno.xrb.board.ui.helper.CardLayoutHelper;
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.BaseViewHolder;
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.SimpleViewHolderManager;
import cn.valmeno.xrb.ma.sdk.CommonTrackService;
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent;
import cn.zenranix.socket.sdk.BoardSendMessageService;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 最近浏览的看板列表
 */
public class RecentBoardHolder extends SimpleViewHolderManager<RecentBoardAllVO> {

  /**
   * Scopes every service lookup (event bus, message service, local database) and the admin check.
   */
  private String tenantId;

  /**
   * Holds the inner list of the row bound most recently; each bind overwrites it. The star handler
   * and the detach check read it, and it is null until the first bind.
   */
  private RecyclerView recyclerView;

  private Context context;

  public RecentBoardHolder(Context context, String tenantId) {
    this.context = context;
    this.tenantId = tenantId;
  }

  @SuppressLint("CheckResult")
  private void bindTitle(BaseViewHolder holder) {
    // Hides the more link because this section offers no view-all entry.
    findView(holder, R.id.ll_more).setVisibility(View.GONE);

    TextView textView = (TextView) findView(holder, R.id.snapTitle);
    textView.setText(context.getString(R.string.board_home_page_item_title_recent_preview));
  }

  @Override
  public void onViewAttached(BaseViewHolder holder) {
    super.onViewAttached(holder);
    EventBusService eventBusService = ServiceRouter.getService(tenantId,
        EventBusService.class);
    // One manager can serve several attached rows, so this check keeps a second attach from
    // registering the same subscriber twice.
    if (!eventBusService.getEventBus().isRegistered(this)) {
      eventBusService.register(this);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBoardStarUpdateEvent(BoardStarUpdateEvent event) {
    QtLog.logError("WholeStarBoardManager:onBoardStarUpdateEvent," + event.getBoardId());
    // Ignores events that arrive before any row is bound, or while the stored list holds a
    // different adapter.
    if (recyclerView == null || !(recyclerView.getAdapter() instanceof RecentScanBoarddapter)) {
      return;
    }
    RecentScanBoarddapter boardAdapter = (RecentScanBoarddapter) recyclerView.getAdapter();
    // Finds the first board whose id equals the event's id; Objects.equals tolerates null ids. For
    // example, with ids [a, b, c] and event id b, the index is 1 and only that cell is rebound. A
    // result of -1 means the board is not among the recent ones, so nothing changes.
    int index = CollectionsKt.indexOfFirst(boardAdapter.getData(),
        boardDTO -> Objects.equals(boardDTO.getId(), event.getBoardId()));
    if (index != -1) {
      boardAdapter.getData().get(index).setStar(event.isStar());
      boardAdapter.notifyItemChanged(index);
    }
  }

  @Override
  public void onViewDetached(BaseViewHolder holder) {
    super.onViewDetached(holder);
    // Only the row bound last unregisters: a row replaced by a rebind leaves after the new one
    // attached.
    EventBusService eventBusService = ServiceRouter.getService(tenantId,
        EventBusService.class);
    if (findView(holder, R.id.recyclerView) == recyclerView && eventBusService.getEventBus().isRegistered(this)) {
      eventBusService.getEventBus().unregister(this);
    }
  }

  @Override
  public void bindItem(BaseViewHolder holder, RecentBoardAllVO item) {
    // Both the title and the whole inner list are rebuilt on every bind.
    bindTitle(holder);
    setupRecycler(holder, item);
  }

  private void setupRecycler(BaseViewHolder holder, RecentBoardAllVO item) {
    // Updating the field here routes later star events to the newest list, and it is the reference
    // the detach check compares against.
    recyclerView = (RecyclerView) findView(holder, R.id.recyclerView);
    recyclerView.setNestedScrollingEnabled(false);
    // With a fixed size, content changes such as notifyItemChanged from star events do not resize
    // the list itself.
    recyclerView.setHasFixedSize(true);

    if (DeviceUtils.isTablet(context)) {
      //宽屏
      Pair<Integer, Integer> span = CardLayoutHelper.INSTANCE.getCardSpanAndPadding(context);
      GridLayoutManager gridLayoutManager = new GridLayoutManager(context, span.getFirst(), GridLayoutManager.VERTICAL, false);
      recyclerView.setLayoutManager(gridLayoutManager);
      recyclerView.setPadding(DensityUtils.dp2px(context, 20.0F), DensityUtils.dp2px(context, 0.0F), span.getSecond(), DensityUtils.dp2px(context, 0.0F));
      // A decoration is added only when none exists, so rebinding a recycled view does not stack
      // spacing.
      if (recyclerView.getItemDecorationCount() == 0) {
        // 设置分割线间隔,分割线宽
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder();
        builder.setHeight(DensityUtils.dp2px(context, 12.0F));
        builder.setWidth(DensityUtils.dp2px(context, 12.0F));
        GridItemDecoration divider = builder.build();
        recyclerView.addItemDecoration(divider);
      }
    } else {
      //窄屏
      recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
      // On phones the side padding is a symmetric 20dp.
      recyclerView.setPadding(DensityUtils.dp2px(context, 20.0F), DensityUtils.dp2px(context, 0.0F), DensityUtils.dp2px(context, 20.0F), DensityUtils.dp2px(context, 0.0F));
      if (recyclerView.getItemDecorationCount() == 0) {
        LinearSpacingItemDecoration.Builder spacingBuilder = LinearSpacingItemDecoration.builder();
        spacingBuilder.spacing(DensityUtils.dp2px(context, 12.0F));
        spacingBuilder.orientation(LinearLayoutManager.VERTICAL);
        spacingBuilder.includeEdge(false);
        recyclerView.addItemDecoration(spacingBuilder.build());
      }
    }


    // A fresh adapter is created on each bind from the item's board list, and the click listeners
    // read boards from this adapter by position.
    RecentScanBoarddapter boardAdapter = new RecentScanBoarddapter(item.boardVOList);
    boardAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        QtLog.logInfo("当前看板，Position = " + position);
        BoardDTO boardDTO = boardAdapter.getItem(position);
        // Opens the board detail route with the board id and theme color, using a bottom-enter
        // animation.
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
            .build("/board/detail/board/index")
            .withString(ThemeColors.ExtraKeys.boardId, boardDTO.getId())
            .withInt(ThemeColors.ExtraKeys.boardThemeColor, boardDTO.getThemeColor())
            .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
            .navigation(context);
        ServiceRouter.getService(CommonTrackService.class).trackRecentKanbanClick("最近浏览的看板", position);
      }
    });
    boardAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
      @Override
      public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // Only the quick-operation icon reacts; clicks on other child views are ignored.
        if (view.getId() == R.id.iv_quick_opr) {
          BoardDTO boardDTO = boardAdapter.getItem(position);
          showMoreMenu(boardDTO);
        }
      }
    });
    recyclerView.setAdapter(boardAdapter);
  }

  private void showMoreMenu(BoardDTO model) {
    boolean isAdmin = BoardDTOKt.isAdmin(model, tenantId);
    // Admins get four actions: the star toggle, group, archive, and delete in a highlighted color.
    // Others get only the star toggle and group. The star label switches between star and unstar
    // according to the board's current state.
    List<ListItemData> items = isAdmin
        ? Arrays.asList(
        new ListItemData(!model.isStar() ? "星标" : "取消星标",
            -1, -1, "updateStar"),
        new ListItemData("分组",
            -1, -1, "group"),
        new ListItemData("归档",
            -1, -1, "archive"),
        new ListItemData("删除",
            -1, Color.parseColor("#E9407D"), "delete")
    )
        : Arrays.asList(
        new ListItemData(!model.isStar() ? "星标" : "取消星标",
            -1, -1, "updateStar"),
        new ListItemData("分组",
            -1, -1, "group"));
    ListBottomSheetBuilder sheetBuilder = new ListBottomSheetBuilder(context);
    sheetBuilder.addItems(items);
    sheetBuilder.setShowCancelView(true);
    sheetBuilder.setListener(new ListBottomSheetBuilder.SimpleListItemListener() {
      @Override
      public void onItemClick(QMUIBottomSheetV2 dialog, View itemView, int position, ListItemData data) {
        // Closes the sheet before acting, so the delete confirmation does not open on top of it.
        dialog.dismiss();
        // Actions are matched by each item's tag string, not by position, so both menu variants
        // share these branches.
        if (data.getAction().equals("updateStar")) {
          // Sends the inverted star state. This holder changes the cell only when a star update
          // event reaches onBoardStarUpdateEvent.
          ServiceRouter.getService(tenantId, BoardSendMessageService.class)
              .sendBoardStatus(model.getId(), !model.isStar());
        } else if (data.getAction().equals("archive")) {
          // Archiving is sent as a join flag of true for the board.
          ServiceRouter.getService(tenantId, BoardSendMessageService.class)
              .sendBoardJoinFlag(model.getId(), true);
        } else if (data.getAction().equals("delete")) {
          showDeleteConfirm(model);
        } else if (data.getAction().equals("group")) {
          KanbanGroupDTO localData = ServiceRouter
              .getService(tenantId, BoardDbOperationService.class)
              .findKanbanGroup(model.getId());
          // Stays null when no group is found in the local database for this board.
          String group_id = null;
          if (localData != null) {
            group_id = localData.getId();
          }
          Bundle bundleExtra = new Bundle();
          bundleExtra.putString("board_id", model.getId());
          bundleExtra.putString("group_id", group_id);
          FragmentRootActivity.startSelectGroup(context, bundleExtra);
        }
      }
    });
    QMUIBottomSheetV2 dialog = sheetBuilder.build();
    dialog.show();
  }

  @Override
  protected int getLayoutId() {
    // This single layout supplies the title, the more link and the inner list.
    return R.layout.item_board_page_view;
  }

  private void showDeleteConfirm(BoardDTO model) {
    TwoBtnConfirmPopupView confirmPopupView = new TwoBtnConfirmPopupView(context);
    confirmPopupView.setTitle("删除看板");
    confirmPopupView.setContent("删除后，此看板将进入回收站并保留30天，所有成员无法查看");
    // The delete request is sent only from the confirm listener.
    confirmPopupView.setConfirmListener(
        () -> ServiceRouter.getService(tenantId, BoardSendMessageService.class)
            .sendBoardYield(model.getId(), model.getName()));
    // The builder call is made for its effect on the popup, whose return value is unused; the
    // popup is then shown directly.
    new com.lxj.xpopup.XPopup.Builder(context).asCustom(confirmPopupView);
    confirmPopupView.show();
  }
}
