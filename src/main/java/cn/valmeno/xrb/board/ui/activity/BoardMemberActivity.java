/*
 * Shows a board's members as a grid of tiles, followed by action tiles that open the invite or
 * remove-member pages depending on the viewer's role. preInit builds a BoardMemberFacade from the
 * account tag and the board id read by the base class. initListener sets up the grid and adapter,
 * and afterInit subscribes to the member stream and fills the adapter. Board events from the base
 * class then patch the list in place: an added member is fetched and inserted ahead of the action
 * tiles, a removal drops the matching tile, and a role change rebuilds the whole list. Tapping a
 * member opens an info sheet that is refreshed in the background.
 */
package cn.valmeno.xrb.board.ui.activity;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration;
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2;
import cn.valmeno.xrb.board.sdk.BoardStatisticsService;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.sdk.event.BoardEvent;
import cn.valmeno.xrb.board.sdk.event.BoardSyncState;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.adapter.BoardMembersAdapter;
import cn.valmeno.xrb.board.ui.facade.BaseObserver;
import cn.valmeno.xrb.board.ui.facade.BoardMemberFacade;
import cn.valmeno.xrb.board.ui.widget.memberinfo.MemberInfoSheet;
import cn.valmeno.xrb.user.sdk.UserDTO;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import im.valmeno.xrb.msg.mo.kanban.KanbanMOKt;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

/**
 * 看板成员页面.
 */
@Route(path = "/board/detail/board/member/index")
public class BoardMemberActivity extends BoardUIActivity {
    RecyclerView recyclerView;
    /**
     * The adapter's data holds the real members followed by placeholder UserDTOs with account ids
     * "plus" and "delete"; the click handling and addMember depend on that order.
     */
    BoardMembersAdapter adapter;
    private BoardMemberFacade facade;

    @Override
    public void afterInit() {
        super.afterInit();
        // doOnNext runs before onNext, so the title counts only real members and the placeholders
        // are appended afterwards. For an admin with 5 members the title ends in "(5)" and the
        // adapter gets 7 entries; a member who is neither admin nor observer gets 6; an observer
        // gets 5.
        this.facade.observeMembers(false)
                .doOnNext(list -> {
                    topBar.setTitle(getPageTitle() + "(" + list.size() + ")");
                    if (facade.isBoardAdmin()) {
                        list.add(new UserDTO("plus"));
                        list.add(new UserDTO("delete"));
                    } else if (!facade.isBoardObserver()) {
                        list.add(new UserDTO("plus"));
                    }
                }).subscribe(new BaseObserver<List<UserDTO>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(List<UserDTO> list) {
                adapter.setList(list);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        this.recyclerView = findViewById(R.id.rv_member);
    }

    @Override
    protected void preInit() {
        super.preInit();
        // super.preInit() must run first because it reads boardId and themeColor from the intent,
        // and the facade needs both here; the stored position is later read back by getThemeColor2
        // and passed to the pages opened from this one.
        this.facade = new BoardMemberFacade(getLander().getTag(), this.boardId);
        this.facade.setPosition(themeColor);
    }

    @Override
    protected void initListener() {
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, BoardMembersAdapter.getSpanCount(this)));
        // The guard stops a repeated call from stacking a second spacing decoration on the same
        // RecyclerView. Columns are 12 dp apart, rows 20 dp, with no spacing at the outer edges.
        if (this.recyclerView.getItemDecorationCount() == 0) {
            GridSpacingItemDecoration.Builder builder = GridSpacingItemDecoration.builder();
            builder.horizontalSpacing(DensityUtils.dp2px(this, 12.0F));
            builder.verticalSpacing(DensityUtils.dp2px(this, 20.0F));
            builder.includeEdge(false);
            recyclerView.addItemDecoration(builder.build());
        }
        this.adapter = new BoardMembersAdapter();
        // Placeholder tiles are recognised by account id. "plus" opens the invitation page and
        // "delete" opens the remove-member page, each given the board id and theme color; any
        // other tile is a real member.
        this.adapter.setOnItemClickListener((baseAdapter, view, position) -> {
            UserDTO item = adapter.getItem(position);
            if ("plus".equals(item.getAccountId())) {
                ARouter.getInstance().build("/board/detail/board/invitation/index").withString(ThemeColors.ExtraKeys.boardId, facade.getBoardId())
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, facade.getPosition())
                        .navigation(this);
            } else if ("delete".equals(item.getAccountId())) {
                ARouter.getInstance().build("/board/detail/board/delete/index").withString(ThemeColors.ExtraKeys.boardId, facade.getBoardId())
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, facade.getPosition())
                        .navigation(this);
            } else {
                showMemberActions(item, position);
            }
        });
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getThemeColor2() {
        // Returns the value preInit seeded from the intent's theme color; the base class reads it
        // when it builds the top bar gradient.
        return facade.getPosition();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(BoardMembersAdapter.getSpanCount(this));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReciveBoardMemberUpdateEvent(BoardSyncState boardUpdateEvent) {
        super.onReciveBoardMemberUpdateEvent(boardUpdateEvent);
        // The base class has already handled removals. An added member is fetched and inserted; a
        // role change reruns afterInit, which subscribes again and rebuilds the list with the
        // placeholder tiles for the new role.
        int index = boardUpdateEvent.getIndex();
        if (index == KanbanMOKt.CMD_KANBAN_MEMBER_ADD) {
            addMember(boardUpdateEvent.getAccountId());
        } else if (index == KanbanMOKt.CMD_KANBAN_MEMBER_ROLE_UPDATE) {
            afterInit();
        }
    }

    @Override
    public void onReciveBoardUpdateEvent(BoardEvent boardUpdateEvent) {
        super.onReciveBoardUpdateEvent(boardUpdateEvent);
        // A role change that arrives as a board event is handled the same way, by rebuilding the
        // list.
        if (boardUpdateEvent.getIndex() == KanbanMOKt.CMD_KANBAN_MEMBER_ROLE_UPDATE) {
            afterInit();
        }
    }

    @Override
    public int isWindowTranslucent() {
        // Supplies this page's layout resource id.
        return R.layout.activity_board_member;
    }

    /**
     * Inserts the new member ahead of the trailing action tiles. For an admin with 5 members the
     * list holds 7 entries, so the index is 7 - 1 - 1 = 5. Other members keep one slot at the end,
     * e.g. 6 - 1 = 5. Observers have no action tiles, so the member is appended.
     */
    private void addMember(String accountId) {
        // Only the new member's id is fetched. The insert index is read from the adapter when the
        // result arrives, not when the event came in.
        facade.fetchUsersByIds(Arrays.asList(accountId))
                .subscribe(new BaseObserver<List<UserDTO>>() {
                    @Override
                    public void onNext(List<UserDTO> list) {
                        if (facade.isBoardAdmin()) {
                            adapter.addData(adapter.getData().size() - 1 - 1, list);
                        } else if (facade.isBoardObserver()) {
                            adapter.addData(adapter.getData().size(), list);
                        } else {
                            adapter.addData(adapter.getData().size() - 1, list);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    /**
     * Opens the sheet at once with the cached user, then refreshes that user in the background.
     * Depending on the result, both the open sheet and the grid cell now holding that user are patched.
     */
    private void showMemberActions(UserDTO userDTO, int position) {
        // The tap is recorded with the statistics service before the sheet opens.
        ServiceRouter.getService(facade.getServiceToken(), BoardStatisticsService.class)
                .clickEntrance(facade.getServiceToken(), "成员详情");
        MemberInfoSheet memberInfoSheet = new MemberInfoSheet(this);
        memberInfoSheet.setUser(userDTO);
        // Only admins can edit the member in the sheet. Any item tap just dismisses it, and
        // cancelling does nothing.
        memberInfoSheet.setEditable(facade.isBoardAdmin());
        memberInfoSheet.setBoardId(facade.getBoardId());
        memberInfoSheet.setMemberIndex(facade.getBoard().getThemeColor());
        memberInfoSheet.setListener(new MemberInfoSheet.MemberInfoListener() {
            @Override public void onItemClick(QMUIBottomSheetV2 dialog, View itemView, int position) {
                dialog.dismiss();
            }

            @Override public void onCancel(QMUIBottomSheetV2 dialog) {
            }
        });
        memberInfoSheet.build().show();

        facade.refreshUserInfo(userDTO).subscribe(new BaseObserver<Pair<Boolean, UserDTO>>() {
            @Override public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                addDisposable(disposable);
            }

            @Override public void onNext(Pair<Boolean, UserDTO> booleanUserDTOPair) {
                // A false first value means nothing changed, so neither the sheet nor the grid is
                // touched.
                if (booleanUserDTOPair.getFirst()) {
                    UserDTO updateUserDTO = booleanUserDTOPair.getSecond();
                    memberInfoSheet.setUser(updateUserDTO);
                    memberInfoSheet.refresh();
                    // The row is looked up again because the list may have changed since the tap.
                    // If the member was removed in the meantime, indexOf gives -1 and only the
                    // sheet is updated.
                    int currentIndex = adapter.getData().indexOf(userDTO);
                    if (currentIndex != -1) {
                        adapter.getData().set(currentIndex, updateUserDTO);
                        adapter.notifyItemChanged(currentIndex);
                    }
                }
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                // The message is logged after the base observer has handled the error; the open
                // sheet keeps the cached user.
                QtLog.logError("error msg " + e.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void handleMemberEvent(BoardSyncState event) {
        super.handleMemberEvent(event);
        // super.handleMemberEvent may already have finished the page if the current user was
        // removed. The lookup uses a UserDTO built from just the account id, so it finds the tile
        // only if UserDTO equality matches on that id; a miss leaves the grid unchanged.
        UserDTO tempDeleteUser = new UserDTO(event.getAccountId());
        int deleteIndex = adapter.getData().indexOf(tempDeleteUser);
        if (deleteIndex != -1) {
            adapter.removeAt(deleteIndex);
        }
    }

    @Override public String getPageTitle() {
        return "看板成员";
    }
}
