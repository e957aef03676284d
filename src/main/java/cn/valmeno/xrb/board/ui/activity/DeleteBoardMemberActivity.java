/*
 * Lets the user tick board members and remove them in one request. Members load into allMembers,
 * which the list shows. Tapping a row toggles its checked flag and its place in selectedMembers,
 * and the top bar's confirm button reflects that count. The search field shrinks and clears the
 * list when focused, and filters allMembers through the facade on the keyboard's search action;
 * the cancel button widens it back and restores the full list. initialState records whether the
 * full list is on screen, and that decides whether add and remove events may change the adapter
 * directly.
 */
package cn.valmeno.xrb.board.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.ui.helper.InputMethodUtil;
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper;
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper;
import cn.valmeno.xrb.board.sdk.event.BoardSyncState;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.adapter.DeleteBoardMemberAdapter;
import cn.valmeno.xrb.board.ui.facade.BaseObserver;
import cn.valmeno.xrb.board.ui.facade.BoardMemberFacade;
import cn.valmeno.xrb.user.sdk.UserDTO;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import im.valmeno.xrb.msg.mo.kanban.KanbanMOKt;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 移除看板成员.
 */
@Route(path = "/board/detail/board/delete/index")
public class DeleteBoardMemberActivity extends BoardUIActivity {
    private TextView cancelView;
    private EditText searchInput;
    private Button confirmButton;
    private RecyclerView recyclerView;
    private DeleteBoardMemberAdapter adapter;
    private QMUITipDialog progressDialog;
    private BoardMemberFacade facade;
    /**
     * Holds the same UserDTO objects as the list rows, so a row's checked flag and its presence
     * here change together.
     */
    private List<UserDTO> selectedMembers = new ArrayList<>();
    /**
     * The complete member list. Search results arrive as separate lists and never replace it.
     */
    private final List<UserDTO> allMembers = new ArrayList<>();
    /**
     * True while the full list is shown and the search field is at its wide size. Focusing the
     * field sets it false, and cancel sets it true again.
     */
    volatile boolean initialState = true;

    /**
     * The progress dialog is dismissed in onNext, which also closes the page, and in onError.
     */
    private void submitDelete() {
        progressDialog = TipDialogHelper.createTipDialog(this, "");
        progressDialog.show();
        // Every selected member is sent. updateConfirmButton disables the button while nothing is
        // selected.
        facade.notifyMembers(selectedMembers)
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Object o) {
                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed before delegating, so it does not stay up after
                        // a failure.
                        progressDialog.dismiss();
                        super.onError(e);
                    }
                });
    }

    private void search() {
        // Searching before the members have loaded does nothing.
        if (allMembers.isEmpty()) {
            return;
        }
        String key = searchInput.getText().toString().trim();
        // A blank or all-space key leaves the list as it is; after the field gains focus, that
        // list is empty.
        if (!TextUtils.isEmpty(key)) {
            facade.filterMembers(key, allMembers)
                    .subscribe(new BaseObserver<List<UserDTO>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(List<UserDTO> userDTOS) {
                            adapter.setList(userDTOS);
                            // An empty result shows a no-match message as the empty view. Cancel
                            // later resets that view to blank text.
                            if (userDTOS.isEmpty()) {
                                adapter.setEmptyView(createEmptyView("暂无匹配的结果"));
                            }
                        }
                    });
        }
    }

    private void updateConfirmButton() {
        // With nothing selected, the button shows the plain OK label and is disabled. With 3
        // selected, it shows the label followed by "(3)" and is enabled.
        if (selectedMembers.size() == 0) {
            confirmButton.setText(im.valmeno.album.R.string.kb_common_ok);
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setText(
                    getString(im.valmeno.album.R.string.kb_common_ok) + String.format("(%d)", selectedMembers.size()));
            confirmButton.setEnabled(true);
        }
    }

    private synchronized void expandSearch() {
        // Widens the input by the cancel button's width over 200 ms; for example, 800 px with a
        // 120 px cancel button grows to 920 px. INVISIBLE, unlike GONE, keeps the cancel button's
        // space while the input grows over it. The full list returns when the animation ends.
        int start = searchInput.getWidth();
        int end = start + cancelView.getWidth();
        ValueAnimator animator = ValueAnimator
                .ofInt(start, end)
                .setDuration(200);
        animator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            searchInput.getLayoutParams().width = value;
            searchInput.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cancelView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                adapter.setList(allMembers);
            }
        });
        animator.start();
    }

    private synchronized void collapseSearch() {
        // The reverse of expandSearch: the input narrows by the cancel button's width, and the
        // button appears only once that space is free.
        int start = searchInput.getWidth();
        int end = start - cancelView.getWidth();
        ValueAnimator animator = ValueAnimator
                .ofInt(start, end)
                .setDuration(200);
        animator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            searchInput.getLayoutParams().width = value;
            searchInput.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cancelView.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    @Override
    public void afterInit() {
        super.afterInit();
        // Each emitted list is appended to allMembers, and the full list is shown.
        facade.observeMembers(true).subscribe(new BaseObserver<List<UserDTO>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(List<UserDTO> list) {
                allMembers.addAll(list);
                adapter.setList(allMembers);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        searchInput = findViewById(R.id.et_input);
        cancelView = findViewById(R.id.tv_right_cancel);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void preInit() {
        // super.preInit() runs first so boardId and themeColor are read from the intent before the
        // facade is built.
        super.preInit();
        this.facade = new BoardMemberFacade(getLander().getTag(), this.boardId);
        this.facade.setPosition(themeColor);
    }

    @Override
    protected void initListener() {
        // The search input is capped at 43 characters.
        InputLimitHelper.setMaxLength(searchInput, 43);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new DeleteBoardMemberAdapter();
        // Rows are tinted with the theme color stored in the facade.
        adapter.setTintColor(facade.getPosition());
        adapter.setOnItemClickListener((baseAdapter, view, position) -> {
            UserDTO item = adapter.getItem(position);
            if (item.isChecked()) {
                item.setChecked(false);
                selectedMembers.remove(item);
            } else {
                item.setChecked(true);
                selectedMembers.add(item);
            }
            // Passing the checked state as a payload lets the adapter rebind only that part of the
            // row.
            adapter.notifyItemChanged(position, item.isChecked());
            updateConfirmButton();
        });
        recyclerView.setAdapter(adapter);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Focus clears the list and shows the keyboard. The input collapses only on the first
            // focus after load or cancel, because initialState is cleared here and only cancel
            // sets it back.
            if (hasFocus) {
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                searchInput.findFocus();
                adapter.setList(null);
                InputMethodUtil.showKeyboard(searchInput, this);
                if (initialState) {
                    initialState = false;
                    collapseSearch();
                }
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodUtil.hideKeyboard(searchInput, this);
                // Dropping focus while keeping touch focusability lets a later tap focus the field
                // again and rerun the focus listener. Returning false also leaves the action to
                // default handling.
                searchInput.setFocusable(false);
                searchInput.setFocusableInTouchMode(true);
                search();
            }
            return false;
        });
        setThrottledClickListener(cancelView, o -> {
            // Returns to the full-list state: clears the text, blanks the empty view and widens
            // the input, which puts allMembers back in the list when the animation ends.
            initialState = true;
            searchInput.getText().clear();
            searchInput.setFocusable(false);
            searchInput.setFocusableInTouchMode(true);
            adapter.setEmptyView(createEmptyView(""));
            expandSearch();
            InputMethodUtil.hideKeyboard(searchInput, this);
        });
    }

    @Override
    protected int getThemeColor2() {
        // Unlike the member grid, this page returns the intent's color directly.
        return themeColor;
    }

    @Override
    protected void initTopBar() {
        // super.initTopBar() must run first so topBar exists. The button starts disabled because
        // no member is selected yet.
        super.initTopBar();
        confirmButton =
                this.topBar.addRightTextButton(im.valmeno.album.R.string.kb_common_complete, im.valmeno.album.R.id.top_right_btn_ok);
        updateConfirmButton();
        setThrottledClickListener(confirmButton, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                submitDelete();
            }
        });
    }

    @Override
    public void onReciveBoardMemberUpdateEvent(BoardSyncState boardUpdateEvent) {
        super.onReciveBoardMemberUpdateEvent(boardUpdateEvent);
        // The base class sends removals to handleMemberEvent; only additions are handled here.
        if (boardUpdateEvent.getIndex() == KanbanMOKt.CMD_KANBAN_MEMBER_ADD) {
            addMember(boardUpdateEvent.getAccountId());
        }
    }

    @Override
    public int isWindowTranslucent() {
        return R.layout.activity_board_delete_board_member;
    }

    private void addMember(String accountId) {
        this.facade.fetchUsersByIds(Arrays.asList(accountId))
                .subscribe(new BaseObserver<List<UserDTO>>() {
                    @Override
                    public void onNext(List<UserDTO> userDTOS) {
                        // The new member always joins allMembers, but the list is refreshed only
                        // while the full list is shown. During a search, the results on screen are
                        // left alone.
                        allMembers.addAll(userDTOS);
                        if (initialState) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    private View createEmptyView(String title) {
        // The list's parent supplies the layout params without attaching the view. The icon is
        // hidden so only the text shows.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent(), false);
        ImageView ivBoardIcon = emptyView.findViewById(R.id.iv_empty_icon);
        ivBoardIcon.setVisibility(View.GONE);
        TextView tvContent = emptyView.findViewById(R.id.tv_empty_text);
        tvContent.setText(title);
        return emptyView;
    }

    @Override
    protected void handleMemberEvent(BoardSyncState event) {
        super.handleMemberEvent(event);
        UserDTO tempDeleteUser = new UserDTO(event.getAccountId());
        // The index in allMembers is used as an adapter position only while the full list is
        // shown, where the two line up. The member is still dropped from allMembers and from the
        // selection, and the button is updated only if the selection shrank.
        int deleteIndex = allMembers.indexOf(tempDeleteUser);
        if (deleteIndex != -1 && initialState) {
            adapter.removeAt(deleteIndex);
        }
        allMembers.remove(tempDeleteUser);
        if (selectedMembers.remove(tempDeleteUser)) {
            updateConfirmButton();
        }
    }

    @Override public String getPageTitle() {
        return "删除成员";
    }
}
