/*
 * Builds and drives the header of a board settings screen. It inflates one layout, wires each
 * settings row to screen navigation, confirm popups or facade calls, and writes board state back
 * into those rows. Board data, role checks, requests and the subscription bin all come from
 * BoardSettingFacade; this class only reads them and updates views. The constructor finds views
 * before wiring listeners, callers use bindBoard for first display, and the public setters apply
 * later changes. Switch handlers compare current and target values with XOR, so a programmatic
 * setChecked that matches the board state sends no request.
 */
package cn.valmeno.xrb.board.ui.header;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.model.DataListing;
import cn.valmeno.xrb.base.service.model.State;
import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.error.WarnToastKt;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.base.ui.helper.DrawableHelperKt;
import cn.valmeno.xrb.base.ui.helper.PayBannerPopupHelper;
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView;
import cn.valmeno.xrb.base.ui.widget.SwitchButton;
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration;
import cn.valmeno.xrb.base.ui.widget.dialog.GridBottomSheetBuilder;
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper;
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper;
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView;
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2;
import cn.valmeno.xrb.board.sdk.BoardStatisticsService;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.other.EditorParameters;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.activity.LabelActivity;
import cn.valmeno.xrb.board.ui.adapter.BoardMembersAdapter;
import cn.valmeno.xrb.board.ui.facade.BaseObserver;
import cn.valmeno.xrb.board.ui.facade.BoardSettingFacade;
import cn.valmeno.xrb.board.ui.widget.memberinfo.MemberInfoSheet;
import cn.valmeno.xrb.user.sdk.UserDTO;

import com.allen.library.SuperTextView;
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopLinearLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import im.valmeno.xrb.PayFeatures;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

public class BoardSettingHeader {

    /**
     * Source of the board DTO, the role checks (admin, observer), every server request, and the
     * disposable bin that all subscriptions here are handed to.
     */
    BoardSettingFacade facade;
    AppCompatActivity activity;
    /**
     * Inflated header layout; every findView lookup searches inside it, so it must be assigned
     * before findViews runs.
     */
    QMUIContinuousNestedTopLinearLayout rootView;

    /**
     * 成员
     */
    private RecyclerView memberList;
    private BoardMembersAdapter membersAdapter;
    /**
     * Shown only when loadMembers trims the member list; clicking it opens the full member screen.
     */
    private View loadMoreView;

    /**
     * 命名
     */
    private KBSettingItemView boardNameItem;
    private KBSettingItemView boardDescItem;

    /**
     * 星标开关
     */
    private KBSettingItemView starSwitchItem;
    /**
     * 标签管理
     */
    private SuperTextView labelItem;
    /**
     * 归档列表跳转
     */
    private SuperTextView archiveListItem;
    /**
     * 复制看板
     */
    private SuperTextView copyItem;
    /**
     * 看板主题
     */
    private KBSettingItemView boardThemeItem;
    /**
     * 分享开关
     */
    private KBSettingItemView shareSwitchItem;
    /**
     * 分享
     */
    private SuperTextView shareItem;
    /**
     * 归档看板
     */
    private SuperTextView archiveItem;
    /**
     * 删除看板
     */
    private SuperTextView deleteItem;

    /**
     * 看板保护模式
     */
    private LinearLayout protectionRoot;
    private SwitchButton protectionSwitch;
    private TextView protectionHint;
    /**
     * Created on each LOADING state in toggleProtection and dismissed by whichever protection
     * observer fires next; stays null until protection is first toggled.
     */
    private QMUITipDialog loadingDialog = null;

    /**
     * The order matters: the layout is inflated first because findView searches rootView, and
     * setupListeners runs after findViews because it dereferences every view field.
     */
    public BoardSettingHeader(@NonNull AppCompatActivity activity,BoardSettingFacade facade) {
        this.activity = activity;
        this.facade = facade;
        // Inflated with a null parent, so the caller must attach the returned root view to its own
        // container.
        rootView = (QMUIContinuousNestedTopLinearLayout) LayoutInflater.from(activity).inflate(R.layout.header_board_detail_setting_layout, null);
        memberList = findView(R.id.rv_member);
        findViews();
        setupListeners();
    }

    /**
     * Resolves each row view by id from rootView; a missing id leaves its field null and
     * setupListeners would then fail.
     */
    private void findViews() {
        memberList = findView(R.id.rv_member);
        loadMoreView = findView(R.id.load_more_member);
        boardNameItem = findView(R.id.siv_board_name);
        boardDescItem = findView(R.id.siv_board_desc);
        boardThemeItem = findView(R.id.siv_board_theme);
        starSwitchItem = findView(R.id.siv_star_switch);
        labelItem = findView(R.id.stv_board_label);
        archiveListItem = findView(R.id.stv_board_archive_list);
        copyItem = findView(R.id.stv_board_copy);
        shareSwitchItem = findView(R.id.siv_share_switch);
        shareItem = (SuperTextView) findView(R.id.stv_board_share);
        archiveItem = (SuperTextView) findView(R.id.stv_archive_board);
        deleteItem = findView(R.id.stv_delete_board);

        protectionRoot = findView(R.id.ll_protection_root);
        protectionSwitch = findView(R.id.protection_switch_btn);
        protectionHint = findView(R.id.tv_protection_hint);
    }

    /**
     * 弹出分享面板
     */
    private void showShareSheet() {
        // Grid sheet with three items whose insertion order fixes the click positions: 0 sends the
        // invite, 1 sends the text share, 2 copies the link.
        GridBottomSheetBuilder builder = new GridBottomSheetBuilder(activity);
        builder.setShowCancel(true);

        builder.addItem("微信", R.drawable.icon_more_operation_share_friend);
        builder.addItem("朋友圈", R.drawable.icon_more_operation_share_moment);
        builder.addItem("复制链接", R.drawable.icon_more_operation_share_copy);

        builder.setListener(new GridBottomSheetBuilder.GridItemListener() {
            @Override
            public void onItemClick2(QMUIBottomSheetV2 dialog, View itemView, int position) {
                // The sheet is dismissed before any check, so it also closes when the install
                // check fails and only a warning toast shows.
                dialog.dismiss();
                if (position == 0) {
                    // Positions 0 and 1 both return early when facade.isWeChatInstalled() is
                    // false, which also skips the shareSuccess statistic below.
                    if (!facade.isWeChatInstalled()) {
                        ToastHelper.showWarning(activity, "您还未安装微信");
                        return;
                    }
                    facade.shareBoardInvite(R.drawable.share_wexin_mini_program_icon);
                } else if (position == 1) {
                    if (!facade.isWeChatInstalled()) {
                        ToastHelper.showWarning(activity, "您还未安装微信");
                        return;
                    }
                    facade.shareBoardText(R.drawable.share_wechat_icon);
                } else if (position == 2) {
                    // 2、复制看板内容
                    copyBoardLink(facade.getKanbanUrl());
                }
                // This is reached for every handled position except the copy-link path, which
                // reports its own copy event.
                if (position != 2) {
                    ServiceRouter.getService(facade.getServiceToken(), BoardStatisticsService.class)
                            .shareSuccess(facade.getBoardDTO().getId(), position);
                }
            }

            @Override
            public void onCancel(QMUIBottomSheetV2 dialog) {
            }
        });
        builder.build().show();
    }

    /**
     * 弹出退出看板
     */
    private void showQuitDialog() {
        // Shows the confirm popup after a 150 ms timer that is observed on the main thread; the
        // subscription goes to facade.addDisposable so the pending popup is tracked with the
        // facade's other work.
        facade.addDisposable(Observable
                .timer(150, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    TwoBtnConfirmPopupView quitKanbanPopup = new TwoBtnConfirmPopupView(activity);
                    quitKanbanPopup.setThemeColor(facade.getBoardDTO().getThemeColor());
                    quitKanbanPopup.setTitle("确定退出此看板吗？");
                    quitKanbanPopup.setContent("退出后将从所有参与的卡片中退出");
                    quitKanbanPopup.setCancelText("取消");
                    quitKanbanPopup.setConfirmText("确定");
                    // Confirming only calls facade.refreshBoard; this method sends no separate
                    // quit request.
                    quitKanbanPopup.setConfirmListener(facade::refreshBoard);
                    new com.lxj.xpopup.XPopup.Builder(activity).asCustom(quitKanbanPopup);
                    quitKanbanPopup.show();
                }));
    }

    /**
     * Fetches members and fills the grid with role-dependent limits. Each layout holds at most 12
     * tiles: admins get 10 members plus an invite tile plus an optional remove tile, observers get
     * 12 members, and other members get 11 plus an invite tile.
     */
    private void loadMembers() {
        facade.getBoardMembers().subscribe(new Observer<List<UserDTO>>() {

            @Override
            public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
                // Registering the disposable with the facade ties this request to the facade's
                // lifetime rather than to this header.
                facade.addDisposable(d);
            }

            @Override
            public void onNext(@NonNull List<UserDTO> result) {
                QtLog.logError("boardMembers:"+result.hashCode()+",result:"+result);
                // An empty result hides the whole member grid, and nothing in this method shows it
                // again on a later load.
                if (result!=null && !result.isEmpty()) {
                    int actualMemberSize = result.size();
                    if (facade.isBoardAdmin()) {
                        // Example: an admin on a board of 15 members sees the load-more link,
                        // members 1 to 10, then the invite tile and, unless every shown member is
                        // an admin, the remove tile, which makes 12 tiles.
                        if (actualMemberSize > 10) {
                            loadMoreView.setVisibility(View.VISIBLE);
                            result = result.subList(0, 10);
                        } else {
                            loadMoreView.setVisibility(View.GONE);
                        }
                        // The all-admins check runs on the trimmed list, before the marker entries
                        // are appended.
                        boolean allAdmins = facade.isAllAdmins(result);
                        // UserDTO("plus") and UserDTO("delete") are marker entries; the click
                        // listener in setupListeners recognises them by account id.
                        result.add(new UserDTO("plus"));
                        // A board with exactly one member, which is the admin alone, gets no
                        // remove tile because there is nobody else to remove.
                        if (!allAdmins && actualMemberSize > 1) {
                            result.add(new UserDTO("delete"));
                        }
                    } else if (facade.isBoardObserver()) {
                        if (actualMemberSize > 12) {
                            loadMoreView.setVisibility(View.VISIBLE);
                            result = result.subList(0, 12);
                        } else {
                            loadMoreView.setVisibility(View.GONE);
                        }
                    } else {
                        if (actualMemberSize > 11) {
                            loadMoreView.setVisibility(View.VISIBLE);
                            result = result.subList(0, 11);
                        } else {
                            loadMoreView.setVisibility(View.GONE);
                        }
                        result.add(new UserDTO("plus"));
                    }
                    membersAdapter.setList(result);
                } else {
                    memberList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Load failures are only logged; the grid keeps whatever it showed before.
                QtLog.logError("加载看板成员失败：" + e.getLocalizedMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void setupListeners() {
        // The span count comes from the adapter for the current screen; onConfigurationChanged
        // recalculates it on rotation or resize.
        memberList.setLayoutManager(new GridLayoutManager(activity, BoardMembersAdapter.getSpanCount(activity)));
        // Adds the spacing decoration only if none is present, so a second call does not stack
        // spacing.
        if (memberList.getItemDecorationCount() == 0) {
            GridSpacingItemDecoration.Builder decorationBuilder = GridSpacingItemDecoration.builder();
            decorationBuilder.horizontalSpacing(DensityUtils.dp2px(activity, 12.0F));
            decorationBuilder.verticalSpacing(DensityUtils.dp2px(activity, 20.0F));
            decorationBuilder.includeEdge(false);
            memberList.addItemDecoration(decorationBuilder.build());
        }
        membersAdapter = new BoardMembersAdapter();
        membersAdapter.setOnItemClickListener((adapter, view, position) -> {
            UserDTO dto = membersAdapter.getItem(position);
            // Marker tiles route to the invite or member-removal screen with the board id and
            // theme color; any real member opens the detail sheet at that adapter position.
            if ("plus".equals(dto.getAccountId())) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/board/detail/board/invitation/index")
                        .withString(ThemeColors.ExtraKeys.boardId, facade.getBoardDTO().getId())
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, facade.getBoardDTO().getThemeColor())
                        .navigation(activity);
            } else if ("delete".equals(dto.getAccountId())) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/board/detail/board/delete/index")
                        .withString(ThemeColors.ExtraKeys.boardId, facade.getBoardDTO().getId())
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, facade.getBoardDTO().getThemeColor())
                        .navigation(activity);
            } else {
                showMemberDetail(dto, position);
            }
        });
        memberList.setAdapter(membersAdapter);
        loadMoreView.setOnClickListener(v -> com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/board/detail/board/member/index")
                .withString(ThemeColors.ExtraKeys.boardId, facade.getBoardDTO().getId())
                .withInt(ThemeColors.ExtraKeys.boardThemeColor, facade.getBoardDTO().getThemeColor())
                .navigation(activity));

        // Board name
        throttleClick(boardNameItem, v -> com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/board/detail/board/editor/name/index")
                .withString("boardId", facade.getBoardDTO().getId())
                .navigation(activity));

        // Board desc
        throttleClick(boardDescItem, v -> {
            // Editor type -1 and the current description are passed as parameters, so the editor
            // opens prefilled with the existing text.
            EditorParameters parameters = new EditorParameters()
                    .setBoardId(facade.getBoardDTO().getId())
                    .setBoardThemeColor(facade.getBoardDTO().getThemeColor())
                    .setOldText(facade.getBoardDTO().getDescribe())
                    .setEditorType(-1);
            com.alibaba.android.arouter.launcher.ARouter.getInstance()
                    .build("/board/detail/board/editor/desc/index")
                    .withParcelable("editorParams", parameters)
                    .navigation(activity);
        });

        // Board theme color
        throttleClick(boardThemeItem, v -> com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/board/detail/board/select/theme/index")
                .withString(ThemeColors.ExtraKeys.boardId, facade.getBoardDTO().getId())
                .withInt(ThemeColors.ExtraKeys.boardThemeColor, facade.getBoardDTO().getThemeColor())
                .navigation(activity));

        // Board star switch
        starSwitchItem.getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> {
            QtLog.logError("开关状态：isComplete " + isChecked);
            // Sends setNotifyEnabled only when the switch differs from facade.isBoardSaved(); for
            // example, setStarChecked(true) on a saved board makes true ^ true false, so no
            // request is sent.
            if (facade.isBoardSaved() ^ isChecked) {
                facade.setNotifyEnabled(isChecked);
            }
        });

        // Label management
        throttleClick(labelItem, v -> {
            // Reads the facade's boardDTO field directly instead of getBoardDTO(); the null
            // argument and false flag go straight to LabelActivity.start.
            BoardDTO boardDTO = facade.boardDTO;
            LabelActivity.start(
                    activity,
                    boardDTO.getId(),
                    boardDTO.getThemeColor(),
                    null,
                    false
            );
        });

        // Board Archived Lists
        throttleClick(archiveListItem, v -> com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/board/detail/board/archive/index")
                .withString(ThemeColors.ExtraKeys.boardId, facade.getBoardDTO().getId())
                .withInt(ThemeColors.ExtraKeys.boardThemeColor, facade.getBoardDTO().getThemeColor())
                .navigation(activity));

        // Board copy
        throttleClick(copyItem, v -> facade.getKanbanGroupByKanbanId().observe(activity,new CopyBoardObserver(this)));

        // Board share switch
        shareSwitchItem.getSwitch().setOnCheckedChangeListener(new SwitchButton.SwitchCheckedListener() {
            @Override
            public void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked) {
                // While the board is blockaded, updateShare turns off isClickSwitch, so state
                // changes made there are ignored here.
                if (!shareSwitchItem.getSwitch().isClickSwitch()) {
                    return;
                }
                // 开关状态改变，则请求接口
                if (facade.getBoardDTO().getShareEnable() ^ isChecked) {
                    // Only a real change from the board's shareEnable value reaches the server,
                    // through facade.setKanbanProtection, and is logged as a share-switch
                    // statistic.
                    facade.setKanbanProtection(isChecked);
                    ServiceRouter.getService(facade.getServiceToken(), BoardStatisticsService.class)
                            .shareSwitch(facade.getBoardDTO().getId(), isChecked);
                }
            }
        });

        // 自己拦截点击事件，如果已经屏蔽分享，则提示
        shareSwitchItem.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a blockaded board, a click that finds sharing still enabled forces the
                // switch off, sends the off value, and then shows a warning toast.
                if (facade.getBoardDTO().getBlockade()) {
                    if (facade.getBoardDTO().getShareEnable()) {
                        shareSwitchItem.getSwitch().setChecked(false);
                        facade.setKanbanProtection(false);
                    }
                    ToastHelper.showWarning(activity,"内容违规，禁止分享");

                }
            }
        });

        // Board share
        throttleClick(shareItem, v -> {
            // Non-admins are refused when sharing is disabled, and every role is refused when the
            // board is blockaded; only then does the sheet open and the click get logged with the
            // current shareEnable flag.
            if (!facade.isBoardAdmin() && !facade.getBoardDTO().getShareEnable()) {
                ToastHelper.showWarning(activity,"分享功能未开启，请联系管理员开启");
                return;
            }
            if (facade.getBoardDTO().getBlockade()) {
                ToastHelper.showWarning(activity,"内容违规，禁止分享");
                return;
            }
            showShareSheet();
            ServiceRouter.getService(facade.getServiceToken(), BoardStatisticsService.class)
                    .shareButtonClick(facade.getBoardDTO().getId(), facade.getBoardDTO().getShareEnable());
        });

        // Board archive
        throttleClick(archiveItem, v -> showArchiveDialog());

        // Board delete
        throttleClick(deleteItem, v -> {
            // The delete row doubles as the quit row: admins get the delete confirmation and other
            // members get the quit confirmation, which matches the label set in updateDeleteItem.
            facade.getBoardDTO().getAdminIds();
            if (facade.isBoardAdmin()) {
                showDeleteDialog();
            } else {
                showQuitDialog();
            }
        });

        protectionSwitch.setOnCheckedChangeListener(new SwitchButton.SwitchCheckedListener() {
            @Override
            public void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked) {
                // toggle: true->false ; false->true,
                if (facade.getBoardDTO().getProtection() ^ isChecked) {
                    if (isChecked) {
                        facade.isFeatureAvailable().observe(activity, result->{
                            if (result.booleanValue()) {
                                toggleProtection(true);
                            } else {
                                protectionSwitch.setChecked(false);
                                PayBannerPopupHelper.showPayBanner(activity, facade.getServiceToken(), PayFeatures.KANBAN_PROTECTION_MODE);
                            }
                        });
                    } else {
                        // Turning protection off needs no feature check and goes straight to the
                        // request.
                        toggleProtection(false);
                    }
                }
            }
        });
    }

    /**
     * 弹出归档看板
     */
    private void showArchiveDialog() {
        // An archived board is restored at once without confirmation; only archiving an active
        // board asks first, after the same 150 ms delayed popup used by the other dialogs.
        if (facade.getBoardDTO().isArchived()) {
            facade.updateArchiveState();
            return;
        }
        facade.addDisposable(Observable
                .timer(150, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    TwoBtnConfirmPopupView archiveKanbanPopup = new TwoBtnConfirmPopupView(activity);
                    archiveKanbanPopup.setTitle("确定归档此看板吗？");
                    archiveKanbanPopup.setContent("归档后的看板将只能在“归档的看板”中查看和恢复");
                    archiveKanbanPopup.setConfirmListener(()->facade.updateArchiveState());
                    archiveKanbanPopup.setThemeColor(facade.getBoardDTO().getThemeColor());
                    new com.lxj.xpopup.XPopup.Builder(activity).asCustom(archiveKanbanPopup);
                    archiveKanbanPopup.show();
                }));
    }

    /**
     * 根据看板角色进行界面初始化
     */
    private void updateViewVisibility() {
        // Observers get read-only name and description text instead of editable rows; their
        // description block is hidden when the description is empty.
        boolean isObserver = facade.isBoardObserver();
        // board desc
        if (isObserver) {
            boardNameItem.setVisibility(View.GONE);
            boardDescItem.setVisibility(View.GONE);
            findView(R.id.ll_kanban_name).setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(facade.boardDTO.getDescribe())) {
                findView(R.id.ll_kanban_desc).setVisibility(View.GONE);
            } else {
                findView(R.id.ll_kanban_desc).setVisibility(View.VISIBLE);
            }
        } else {
            boardNameItem.setVisibility(View.VISIBLE);
            boardDescItem.setVisibility(View.VISIBLE);
            findView(R.id.ll_kanban_name).setVisibility(View.GONE);
            findView(R.id.ll_kanban_desc).setVisibility(View.GONE);
        }
        // label
        labelItem.setVisibility(isObserver ? View.GONE : View.VISIBLE);
        // board theme
        boardThemeItem.setClickable(!isObserver);
        // Observers keep the theme row visible but not clickable, with its right-side indicator
        // hidden.
        boardThemeItem.setRightViewVisibility(isObserver ? View.GONE : View.VISIBLE);

        // share switch
        shareSwitchItem.setVisibility(facade.isBoardAdmin() ? View.VISIBLE : View.GONE);
        // board share
        if (facade.isBoardAdmin()) {
            // An admin sees the share entry only when sharing is enabled and the board is not
            // blockaded; other roles always see it, and the click handler then explains why
            // sharing is refused.
            boolean shareEnable = !facade.boardDTO.getBlockade() && facade.boardDTO.getShareEnable();
            shareItem.setVisibility(shareEnable ? View.VISIBLE : View.GONE);
        } else {
            shareItem.setVisibility(View.VISIBLE);
        }
        // delete
        updateDeleteItem();
    }

    /**
     * 弹出删除看板
     */
    private void showDeleteDialog() {
        // Confirming calls facade.yieldBoard; the popup is built on the main thread after a 150 ms
        // timer whose subscription goes to the facade.
        facade.addDisposable(Observable
                .timer(150, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    TwoBtnConfirmPopupView deleteKanbanPopup = new TwoBtnConfirmPopupView(activity);
                    deleteKanbanPopup.setTitle("删除看板");
                    deleteKanbanPopup.setContent("删除后，此看板将进入回收站并保留30天，所有成员无法查看");
                    deleteKanbanPopup.setConfirmText("删除");
                    deleteKanbanPopup.setConfirmListener(()->facade.yieldBoard());
                    deleteKanbanPopup.setThemeColor(facade.getBoardDTO().getThemeColor());
                    new com.lxj.xpopup.XPopup.Builder(activity).asCustom(deleteKanbanPopup);
                    deleteKanbanPopup.show();
                }));
    }


    /**
     * Reads the description from facade.boardDTO, not from the describe argument, so the board DTO
     * should already hold the new text when this runs.
     */
    private void refreshDescVisibility(String describe) {
        boolean isObserver = facade.isBoardObserver();
        boardDescItem.setVisibility(isObserver ? View.GONE : View.VISIBLE);
        // The read-only description block shows only for observers whose board has a non-empty
        // description.
        findView(R.id.ll_kanban_desc).setVisibility(!isObserver || TextUtils.isEmpty(facade.boardDTO.getDescribe()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends the protection update and watches two streams: the state stream shows the loading
     * dialog and handles failures, and the data stream applies the confirmed value and shows a
     * success toast.
     */
    private void toggleProtection(boolean target) {
        DataListing<Boolean> listing = facade.updateProtection(target);
        listing.getState().observe(activity,result->{
            // LOADED is left empty because the data observer applies the result and dismisses the
            // dialog.
            if (result == State.Companion.getLOADING()) {
                loadingDialog = TipDialogHelper.createTipDialog(activity, "");
                loadingDialog.show();
            } else if (result == State.Companion.getLOADED()) {

            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // On failure the switch is reset from the board DTO, so the UI falls back to the
                // last known server value; the error is shown only when the state carries one.
                setProtectionState(facade.getBoardDTO().getProtection());
                Throwable throwable = result.getMsg();
                if (throwable != null) {
                    WarnToastKt.showWarnToast(throwable, activity);
                }
            }
        });
        listing.getData().observe(activity,result->{
            setProtectionState(result.booleanValue());
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastHelper.showSuccess(activity,target ? "保护模式已开启" : "保护模式已关闭");
        });
    }

    /**
     * Lighter than bindBoard: reloads members, reapplies role visibility and protection, but
     * leaves name, description, theme and star untouched.
     */
    public void refresh() {
        loadMembers();
        updateViewVisibility();
        setProtectionState(facade.boardDTO.getProtection());
    }

    /**
     * Copies facade.buildShareMessage(boardLink) rather than the bare link, and logs shareSuccess
     * with position 2 to match the copy item's index in the share sheet.
     */
    private void copyBoardLink(String  boardLink) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip;
        clip = ClipData.newPlainText(null, facade.buildShareMessage(boardLink));
        cmb.setPrimaryClip(clip);
        ToastHelper.showSuccess(activity,"已复制");
        ServiceRouter.getService(facade.getServiceToken(), BoardStatisticsService.class)
                .shareSuccess(facade.getBoardDTO().getId(), 2);
    }

    /**
     * Generic lookup inside rootView; the caller's assignment chooses T, so a wrong id and type
     * pairing fails with a ClassCastException at the call site.
     */
    private <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * The archive row's label follows the board's archived flag, which matches showArchiveDialog
     * restoring an archived board.
     */
    public void updateArchiveText() {
      String text =  facade.getBoardDTO().isArchived() ? "恢复看板" : "归档看板";
      archiveItem.setLeftString( text);
    }

    /**
     * Writes the name to both the editable row and the observer's read-only text, so switching
     * roles needs no second update.
     */
    public void setBoardName(String name) {
        boardNameItem.setContent(name);
        TextView nameView = findView(R.id.tv_kanban_name);
        nameView.setText(name);
    }

    /**
     * Only admins see the archive row; the delete row reads delete in a red tone for admins and
     * quit in the normal text color for others.
     */
    public void updateDeleteItem() {
        if (facade.isBoardAdmin()) {
            archiveItem.setVisibility(View.VISIBLE);
            deleteItem.setLeftString(activity.getString(R.string.board_setting_page_item_title_delete_board));
            deleteItem.setLeftTextColor(Color.parseColor("#FF4B54"));
        } else {
            archiveItem.setVisibility(View.GONE);
            deleteItem.setLeftString(activity.getString(R.string.board_setting_page_item_title_quit_board));
            deleteItem.setLeftTextColor(ContextCompat.getColor(activity, R.color.text_color_030E2C_85));
        }
    }

    public void setStarChecked(boolean bool) {
        // Calls setChecked only when the value differs, so the star listener is not triggered by a
        // value it already shows.
        if (starSwitchItem.getSwitch().isChecked() ^ bool) {
            starSwitchItem.getSwitch().setChecked(bool);
        }
    }

    /**
     * Updates both description views, then recomputes which one is visible for the current role.
     */
    public void setBoardDesc(String describe) {
        boardDescItem.setContent(describe);
        TextView descView = findView(R.id.tv_kanban_desc);
        descView.setText(describe);
        this.refreshDescVisibility(describe);
    }

    /**
     * Looks the member up by a UserDTO built from the account id, so it relies on UserDTO
     * equality; the full list is reloaded only when that member is currently shown.
     */
    public void onMemberRemoved(String accountId) {
        int position = membersAdapter.getData().indexOf(new UserDTO(accountId));
        if (position != -1) {
            loadMembers();
        }
    }

    /**
     * 防抖动响应
     */
    private void throttleClick(View v, io.reactivex.functions.Consumer consumer) {
        // Every row wired through here ignores repeat clicks within 500 ms; the debouncing itself
        // is done by facade.onClickDebounced.
        facade.onClickDebounced(v,500L,consumer);
    }

    /**
     * 初始化
     */
    public void bindBoard(BoardDTO dto) {
        setStarChecked(facade.isBoardSaved());
        loadMembers();
        setBoardName(dto.getName());
        setBoardDesc(dto.getDescribe());
        applyTheme(dto.getThemeColor(),false);
        updateShare(dto.getShareEnable(),dto.getBlockade());
        updateArchiveText();
        updateViewVisibility();
        setProtectionState(dto.getProtection());
    }

    /**
     * For admins a blockade disables user toggling, hides the share entry and forces the switch
     * off. Without a blockade the entry follows shareEnable, and the switch changes only when it
     * differs from shareEnable.
     */
    public void updateShare(boolean shareEnable,boolean blockade) {
        shareSwitchItem.setVisibility(facade.isBoardAdmin()?View.VISIBLE: View.GONE);
        shareItem.setVisibility(View.VISIBLE);
        if (facade.isBoardAdmin()) {
            // 内容违规禁止分享时，关闭开关，且不允许修改
            shareSwitchItem.getSwitch().setClickSwitch(!blockade);
            if (blockade) {
                shareItem.setVisibility(View.GONE);
                shareSwitchItem.getSwitch().setChecked(false);
            } else {
                shareItem.setVisibility(shareEnable?View.VISIBLE: View.GONE);
                if (shareSwitchItem.getSwitch().isChecked() ^ shareEnable) {
                    shareSwitchItem.getSwitch().setChecked(shareEnable);
                }
            }
        }
    }

    /**
     * Non-admins never see the protection block. For admins the hint text changes with the target
     * state.
     */
    public void setProtectionState(boolean target) {
        if (facade.isBoardAdmin()) {
            protectionRoot.setVisibility(View.VISIBLE);
            // 避免反复触发SwitchBtn的监听
            if (protectionSwitch.isChecked() ^ target) {
                protectionSwitch.setChecked(target);
            }
            protectionHint.setText(target ? "保护模式已开启，普通成员不能删除列表及他人创建的卡片" : "开启后，普通成员不能删除列表及他人创建的卡片");
        } else {
            protectionRoot.setVisibility(View.GONE);
        }
    }

    /**
     * 主题色变化
     */
    public void applyTheme(int brandColor, boolean notify) {
        GradientDrawable drawable = DrawableHelperKt.createOvalDrawable(ColorUtil.opaqueColor(brandColor));
        boardThemeItem.setContentDrawableRight(drawable);
        starSwitchItem.setCheckedColor(ColorUtil.opaqueColor(brandColor));
        shareSwitchItem.setCheckedColor(ColorUtil.opaqueColor(brandColor));
        protectionSwitch.setCheckedColor(ColorUtil.opaqueColor(brandColor));
    }

    public void onMemberAdded(String accountId) {
        int position = membersAdapter.getData().indexOf(new UserDTO(accountId));
        if (position == -1) {
            // The adapter data includes marker tiles, so a count below 12 means the grid still has
            // room; once it is full, a newly added member triggers no reload.
            if (membersAdapter.getData().size() < 12) {
                loadMembers();
            }
        }

    }

    /**
     * Replaces the matching tile in place by UserDTO equality and redraws only that position; a
     * member who is not shown is ignored.
     */
    public void updateMember(UserDTO dto) {
        int position = membersAdapter.getData().indexOf(dto);
        if (position != -1) {
            membersAdapter.getData().set(position, dto);
            membersAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Opens the detail sheet right away with the cached user, then asks the facade for fresh info.
     * If the refresh reports a change, the sheet and the grid tile at the same position are
     * updated.
     */
    private void showMemberDetail(UserDTO user, int position) {
        ServiceRouter.getService(facade.getServiceToken(), BoardStatisticsService.class)
                .clickEntrance(facade.getBoardDTO().getId(), "成员详情");
        MemberInfoSheet sheet = new MemberInfoSheet(activity);
        sheet.setUser(user);
        sheet.setEditable(facade.isBoardAdmin());
        sheet.setBoardId(facade.getBoardId());
        // setMemberIndex receives the board's theme color here, as the code stands.
        sheet.setMemberIndex(facade.getBoardDTO().getThemeColor());
        sheet.setListener(new MemberInfoSheet.MemberInfoListener() {
            @Override
            public void onItemClick(QMUIBottomSheetV2 dialog, View itemView, int tag) {dialog.dismiss();}

            @Override
            public void onCancel(QMUIBottomSheetV2 dialog) {}
        });
        sheet.build().show();
        facade.refreshUserInfo(user).subscribe(new BaseObserver<Pair<Boolean, UserDTO>>() {
            @Override
            public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
                super.onSubscribe(d);
                facade.addDisposable(d);
            }

            @Override
            public void onNext(@NonNull Pair<Boolean, UserDTO> result) {
                // The Boolean in the pair gates the update: false leaves both the sheet and the
                // tile as they were.
                if (result.getFirst().booleanValue()) {
                    UserDTO dto = result.getSecond();
                    sheet.setUser(dto);
                    sheet.refresh();
                    membersAdapter.getData().set(position, dto);
                    membersAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    @NonNull
    public QMUIContinuousNestedTopLinearLayout getRootView()
    {
        return rootView;
    }

    /**
     * Recomputes the grid span for the new configuration and rebinds every tile, because item
     * sizes depend on the span.
     */
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        GridLayoutManager layoutManager = (GridLayoutManager) memberList.getLayoutManager();
        int spanCount = BoardMembersAdapter.getSpanCount(activity);
        layoutManager.setSpanCount((spanCount));
        membersAdapter.notifyDataSetChanged();
    }
}
