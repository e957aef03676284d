/*
 * Screen for inviting people to a board: it shows users added before, searches users by phone
 * number or id, invites a listed user, or shares a member or observer invite link. The hooks must
 * run in order: preInit creates memberFacade, initData binds the views, and initListener uses both
 * to wire the adapter, the input box and the share entries. afterInit then loads the add history,
 * and refreshList turns it into the list. Focus, search and cancel share the fields isFirstFocus
 * and inSearchMode, and refreshList reads inSearchMode to choose between history and search
 * results. Each request shows the dialog held in loadingDialog, and its callbacks dismiss it.
 */
package cn.valmeno.xrb.board.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.ErrorCodeService;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil;
import cn.valmeno.xrb.base.ui.helper.PayBannerPopupHelper;
import cn.valmeno.xrb.base.ui.widget.dialog.GridBottomSheetBuilder;
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper;
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper;
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2;
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper;
import cn.valmeno.xrb.base.ui.widget.input.SimpleTextWatcher;
import cn.valmeno.xrb.board.sdk.BoardStatisticsService;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.adapter.InviteBoardMemberAdapter;
import cn.valmeno.xrb.board.ui.facade.BaseObserver;
import cn.valmeno.xrb.board.ui.facade.BoardMemberFacade;
import cn.valmeno.xrb.user.sdk.UserDTO;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.allen.library.SuperTextView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import im.valmeno.xrb.PayFeatures;
import im.valmeno.xrb.ValidatorsKt;
import im.valmeno.xrb.http.BaseRes;
import im.valmeno.xrb.http.kanban.KanbanInviteUrlR;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under this path, so callers open the screen by path string rather than
 * by class.
 */
@Route(path = "/board/detail/board/invitation/index")
public class InviteBoardMemberActivity extends BoardUIActivity {

    private RecyclerView recyclerView;
    /**
     * While true, the next focus gain enters search mode and shrinks the box; cleared at that
     * point so later focus events do not shrink it again, and set back to true by the cancel
     * button.
     */
    volatile boolean isFirstFocus = true;
    /**
     * True between the first focus and cancel; refreshList and the search-input predicate read it
     * to hide the history and clear the list.
     */
    volatile boolean inSearchMode = false;
    private InviteBoardMemberAdapter inviteAdapter;
    private EditText etInput;
    private TextView tvRightCancel;
    private LinearLayout llInviteWay;
    private BoardMemberFacade memberFacade;
    private TextView tvAddMemberHint;
    // loading 框
    private QMUITipDialog loadingDialog;
    /**
     * Copy of the add history from loadMembers: null means the last load failed and refreshList
     * shows the retry view, and an empty list means there is no history.
     */
    private List<UserDTO> memberList = null;

    @Override
    public String getPageTitle() {
        return "邀请新成员";
    }

    /**
     * 加载成员信息
     */
    @Override
    public void afterInit() {
        super.afterInit();
        // false means no loading dialog on first entry; the retry link in the network-error view
        // calls this with true.
        loadMembers(false);
    }

    @Override
    protected void initData() {
        super.initData();
        etInput = (EditText) findViewById(R.id.et_input);
        tvRightCancel = (TextView) findViewById(R.id.tv_right_cancel);
        llInviteWay = (LinearLayout) findViewById(R.id.ll_invite_way);
        tvAddMemberHint = (TextView) findViewById(R.id.tv_add_member_hint);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void preInit() {
        super.preInit();
        // Must run before initListener, which reads memberFacade; themeColor is copied in as the
        // facade's position and setThemeColor2 keeps the two in step afterwards.
        memberFacade = new BoardMemberFacade(getLander().getTag(), boardId);
        memberFacade.setPosition(themeColor);
    }

    @Override
    protected void initListener() {
        InputLimitHelper.setMaxLength(etInput, 43);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //想当前recyclerView进行一些优化
        recyclerView.setHasFixedSize(true);
        inviteAdapter = new InviteBoardMemberAdapter();
        inviteAdapter.setThemeColor(memberFacade.getPosition());
        // Only the row's invite button reacts; a fresh loading dialog is shown, then users whose
        // isPhoneNumber is true go through the SMS path and all others through the member-notice
        // path.
        inviteAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.btn_invite) {
                UserDTO user = inviteAdapter.getItem(position);
                loadingDialog = TipDialogHelper.createTipDialog(InviteBoardMemberActivity.this, "");
                loadingDialog.show();
                if (user.isPhoneNumber()) {
                    inviteMemberByPhone(user, position);
                } else {
                    inviteMember(user, position);
                }
            }
        });
        recyclerView.setAdapter(inviteAdapter);
        etInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus is re-requested and the keyboard shown on every focus gain, but search
                // mode and the collapse animation happen only on the first gain after start or
                // cancel.
                if (hasFocus) {
                    etInput.setFocusable(true);
                    etInput.setFocusableInTouchMode(true);
                    etInput.requestFocus();
                    etInput.findFocus();
                    InputMethodUtil.showKeyboard(etInput, InviteBoardMemberActivity.this);
                    if (isFirstFocus) {
                        isFirstFocus = false;
                        //搜索的状态
                        inSearchMode = true;
                        collapseSearchBox();
                    }
                }
            }
        });
        // Search key hides the keyboard and starts an explicit search; returning false leaves the
        // action unconsumed, so the editor's default handling still runs.
        etInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //点击搜索按钮
                InputMethodUtil.hideKeyboard(etInput, InviteBoardMemberActivity.this);
                etInput.setFocusable(false);
                etInput.setFocusableInTouchMode(true);
                searchMember();
            }
            return false;
        });
        etInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.length() > 6) {
                    ValidatorsKt.checkBanliNum(text);
                    ValidatorsKt.checkPhoneNum(text);
                }
            }
        });
        // Undoes the focus path: clears the text, leaves search mode and widens the box.
        // inSearchMode is set false before expandSearchBox, so the refreshList at the animation's
        // end shows the history again.
        setThrottledClickListener(tvRightCancel, view -> {
            //取消
            isFirstFocus = true;
            etInput.getText().clear();
            //隐藏键盘
            etInput.setFocusable(false);
            etInput.setFocusableInTouchMode(true);
            inSearchMode = false;
            expandSearchBox();
            InputMethodUtil.hideKeyboard(etInput, InviteBoardMemberActivity.this);
        });

        setThrottledClickListener(findViewById(R.id.stv_invite_kanban_member), v -> {
            InputMethodUtil.hideKeyboard(etInput, InviteBoardMemberActivity.this);
            loadKanbanInviteUrl("member");
        });
        SuperTextView observerLayout = findViewById(R.id.stv_invite_kanban_observer);
        // The observer-invite entry is shown only when the facade reports a board admin; for
        // others it is GONE.
        observerLayout.setVisibility(memberFacade.isBoardAdmin() ? View.VISIBLE : View.GONE);
        setThrottledClickListener(observerLayout, v -> {
            InputMethodUtil.hideKeyboard(etInput, InviteBoardMemberActivity.this);
            // The feature check chooses the result: with the observer feature an observer-level
            // link is fetched, otherwise the pay banner for KANBAN_OBSERVER_MEMBER is shown.
            addDisposable(memberFacade.observeObserverFeature()
                    .subscribe(has -> {
                        if (has) {
                            loadKanbanInviteUrl("observer");
                        } else {
                            PayBannerPopupHelper.showPayBanner(this,memberFacade.getServiceToken(), PayFeatures.KANBAN_OBSERVER_MEMBER);
                        }
                    }));

        });
        // Called last because the search predicate reads inviteAdapter, which is created above.
        bindSearchInput();
    }

    @Override
    protected int getThemeColor2() {
        return themeColor;
    }

    private void bindSearchInput() {
        // The predicate decides whether the facade runs a search for the typed text. For example
        // "13800" has length 5 and never matches, and in search mode it also clears any shown
        // rows; a 13-character string never matches either. A text of 6 to 12 characters matches
        // only if one of the validators accepts it.
        memberFacade.observeSearchInput(etInput, sequence -> {
            String keyWord = sequence.toString();
            QtLog.logError("输入框内容变化:" + "keyWord = " + keyWord);
            //长度在6到12之间且为手机号或板栗号时才搜索
            int length = keyWord.length();
            boolean match = length >= 6 && length <= 12 && (ValidatorsKt.checkPhoneNum(keyWord) || ValidatorsKt.checkBanliNum(keyWord));
            if (!match && inSearchMode) {
                if (!inviteAdapter.getData().isEmpty()) {
                    inviteAdapter.setList(null);
                }
            }
            return match;
        }).subscribe(new BaseObserver<List<UserDTO>>() {
            @Override
            public void onNext(List<UserDTO> userDTOList) {
                // Each emitted result list replaces the adapter data as a whole.
                inviteAdapter.setList(userDTOList);
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Handed to addDisposable alongside the other subscriptions, so the live search is
                // cancelled with them.
                addDisposable(d);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Search errors are only logged; no toast or empty view is shown.
                QtLog.logError("自动搜索错误：" + e.getLocalizedMessage());
            }
        });
    }

    @Override
    public int isWindowTranslucent() {
        // Supplies the screen's layout resource to the base class through this override.
        return R.layout.activity_board_add_board_member;
    }

    /**
     * Fetches the add history. Success copies it into a new memberList and failure sets it to
     * null; both paths end in refreshList, which decides what the list shows.
     */
    private void loadMembers(boolean showLoading) {
        if (showLoading) {
            loadingDialog = TipDialogHelper.createTipDialog(InviteBoardMemberActivity.this, "");
            loadingDialog.show();
        }
        memberFacade.loadAddHistory().subscribe(new BaseObserver<List<UserDTO>>() {
            @Override
            public void onNext(List<UserDTO> list) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A new list is built so memberList never aliases the list the facade emitted.
                memberList = new ArrayList<>();
                memberList.addAll(list);
                refreshList();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                memberList = null;
                refreshList();
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }
        });
    }


    /**
     * Runs the search from the keyboard action. Empty trimmed text returns silently. Otherwise the
     * query runs when the text has at least six characters or passes either validator; for example
     * "abc" fails all three and only gets an error toast.
     */
    private void searchMember() {
        String keyWord = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        if (keyWord.length() >= 6 || ValidatorsKt.checkPhoneNum(keyWord) || ValidatorsKt.checkBanliNum(keyWord)) {
            loadingDialog = TipDialogHelper.createTipDialog(InviteBoardMemberActivity.this, "");
            loadingDialog.show();
            Flowable<List<UserDTO>> flowable = memberFacade.searchUsers(keyWord);
            io.reactivex.subscribers.DisposableSubscriber<List<UserDTO>> subscriber = new io.reactivex.subscribers.DisposableSubscriber<List<UserDTO>>() {
                @Override
                public void onNext(List<UserDTO> userDTOS) {
                    loadingDialog.dismiss();
                    inviteAdapter.setList(userDTOS);
                    // An empty result sets the no-match empty view, so the list shows a message
                    // instead of blank space.
                    if (userDTOS.isEmpty()) {
                        inviteAdapter.setEmptyView(createEmptyView("暂无匹配的结果"));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadingDialog.dismiss();
                    // The error text comes from ErrorCodeService, and the same no-match empty view
                    // is set so the list is not left blank.
                    ToastHelper.showError(InviteBoardMemberActivity.this, ServiceRouter.getService(ErrorCodeService.class).getErrorMessage(e));
                    inviteAdapter.setEmptyView(createEmptyView("暂无匹配的结果"));
                }

                @Override
                public void onComplete() {
                }
            };
            flowable.subscribeWith(subscriber);
            // DisposableSubscriber implements Disposable, so the subscriber itself is registered
            // to cancel the request.
            addDisposable((Disposable) subscriber);
        } else {
            ToastHelper.showError(InviteBoardMemberActivity.this, "请输入正确的板栗号/手机号");
        }
    }

    private View createEmptyView(String tips) {
        // Inflated with the RecyclerView's parent for layout params but not attached (false), so
        // the adapter can take it as its empty view.
        View view = getLayoutInflater().inflate(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent(), false);
        final TextView tvEmptyText = (TextView) view.findViewById(R.id.tv_empty_text);
        tvEmptyText.setText(tips);
        return view;
    }

    private View createNetworkErrorView() {
        View view = getLayoutInflater().inflate(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent(), false);
        final TextView tvEmptyText = (TextView) view.findViewById(R.id.tv_empty_text);
        // LinkMovementMethod lets the ClickableSpan below receive taps.
        tvEmptyText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("网络链接异常，");
        spanBuilder.append("刷新重试");
        ClickableSpan clickSpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                loadMembers(true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // The span covers the last four characters, which is exactly the four-character retry text
        // appended above; tapping it reloads the history with a loading dialog.
        spanBuilder.setSpan(clickSpan, spanBuilder.length() - 4, spanBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvEmptyText.setText(spanBuilder);
        return view;
    }

    /**
     * Chain: read the member count on an io thread, check it on the main thread, send the SMS to
     * user's mobile on io, and handle the result on the main thread.
     */
    private void inviteMemberByPhone(final UserDTO user, final int position) {
        Flowable flowable = Flowable.create(new io.reactivex.FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.FlowableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(memberFacade.getMemberCount());
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()
        ).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
        ).filter(new io.reactivex.functions.Predicate<Integer>() {
            @Override
            public boolean test(Integer memberCount) throws Exception {
                // Counts at or above ThemeColors.CacheConfig.maxRetryCount are dropped here; the
                // filter itself dismisses the dialog and warns, because the stream then completes
                // with no onNext and onComplete does nothing.
                if (memberCount >= ThemeColors.CacheConfig.maxRetryCount) {
                    loadingDialog.dismiss();
                    ToastHelper.showWarning(InviteBoardMemberActivity.this, "看板成员数量已达上限");
                    return false;
                }
                return true;
            }
        }).observeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, org.reactivestreams.Publisher<BaseRes<Object>>>() {
            @Override
            public org.reactivestreams.Publisher<BaseRes<Object>> apply(Integer num) throws Exception {
                return memberFacade.sendInviteSms(user.getMobile());
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        io.reactivex.subscribers.DisposableSubscriber subscriber = new io.reactivex.subscribers.DisposableSubscriber<BaseRes>() {
            @Override
            public void onNext(BaseRes avoid) {
                loadingDialog.dismiss();
                user.setInvited(true);
                // Only the row at position is redrawn after user is marked invited; this relies on
                // the adapter data not being replaced while the request runs.
                inviteAdapter.notifyItemChanged(position);
                // Two statistics events per successful SMS invite: the invite itself and the
                // entrance it came from.
                ServiceRouter.getService(memberFacade.getServiceToken(), BoardStatisticsService.class).trackMemberInvited(boardId);
                ServiceRouter.getService(memberFacade.getServiceToken(), BoardStatisticsService.class).clickEntrance(boardId, "添加成员");
                ToastHelper.showSuccess(InviteBoardMemberActivity.this, "已邀请");
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastHelper.showError(InviteBoardMemberActivity.this, ServiceRouter.getService(ErrorCodeService.class).getErrorMessage(e));
            }

            @Override
            public void onComplete() {
            }
        };
        flowable.subscribeWith(subscriber);
        addDisposable((Disposable) subscriber);
    }

    private void copyInviteLink(String url) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clipboard gets the URL wrapped by the facade's invite text, not the bare URL.
        cmb.setPrimaryClip(ClipData.newPlainText(null, memberFacade.appendInviteText(url)));
        ToastHelper.showSuccess(this, "复制成功，链接7日内有效");
        // 2 is the share channel code passed for copy-link shares.
        ServiceRouter.getService(memberFacade.getServiceToken(), BoardStatisticsService.class).shareSuccess(boardId, 2);
    }

    /**
     * Same member-count gate as inviteMemberByPhone, but it uses Observable and sendMemberNotice;
     * success only marks the row invited, with no toast or statistics, and errors go to
     * BaseObserver.onError before the dialog is dismissed.
     */
    private void inviteMember(UserDTO user, int position) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            emitter.onNext(memberFacade.getMemberCount());
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).filter(new io.reactivex.functions.Predicate<Integer>() {
            @Override
            public boolean test(Integer memberCount) throws Exception {
                if (memberCount >= ThemeColors.CacheConfig.maxRetryCount) {
                    loadingDialog.dismiss();
                    ToastHelper.showWarning(InviteBoardMemberActivity.this, "看板成员数量已达上限");
                    return false;
                }
                return true;
            }
        }).observeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(Integer memberCount) throws Exception {
                return memberFacade.sendMemberNotice(user);
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>() {
            @Override
            public void onNext(Object avoid) {
                loadingDialog.dismiss();
                user.setInvited(true);
                inviteAdapter.notifyItemChanged(position);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }
        });
    }

    @Override
    protected void setThemeColor2(int themeColor) {
        super.setThemeColor2(themeColor);
        // Keeps the facade's position in step with the theme color the base class receives.
        memberFacade.setPosition(themeColor);
    }

    /**
     * Search mode hides the invite-way panel and empties the list, so search results alone fill
     * it. Otherwise the panel is shown: a null memberList gives the network-error view with retry,
     * an empty one hides the hint and sets an empty list, and a non-empty one shows the hint.
     */
    private void refreshList() {
        if (inSearchMode) {
            llInviteWay.setVisibility(View.GONE);
            inviteAdapter.setList(null);
        } else {
            llInviteWay.setVisibility(View.VISIBLE);
            if (memberList != null && memberList.isEmpty()) {
                tvAddMemberHint.setVisibility(View.GONE);
            } else {
                tvAddMemberHint.setVisibility(View.VISIBLE);
            }
            if (memberList == null) {
                tvAddMemberHint.setVisibility(View.VISIBLE);
                inviteAdapter.setList(null);
                inviteAdapter.setEmptyView(createNetworkErrorView());
            } else {
                if (memberList.isEmpty()) {
                    tvAddMemberHint.setVisibility(View.GONE);
                } else {
                    tvAddMemberHint.setVisibility(View.VISIBLE);
                }
                inviteAdapter.removeEmptyView();
                // The adapter gets a copy, so changes the adapter makes to its own data do not
                // reach memberList.
                inviteAdapter.setNewInstance(new ArrayList<>(memberList));
            }
        }
    }

    /**
     * Shrinks etInput over 200 ms by the cancel button's width; for example 800 px with a 160 px
     * button animates to 640 px. The button is shown and the list refreshed only when the
     * animation ends.
     */
    private synchronized void collapseSearchBox() {
        int fromWidth = etInput.getWidth();
        int toWidth = fromWidth - tvRightCancel.getWidth();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromWidth, toWidth).setDuration(200);
        valueAnimator.addUpdateListener(animation -> {
            int currentValue = (Integer) animation.getAnimatedValue();
            // Writing the width into the layout params and calling requestLayout on each frame is
            // what resizes the box.
            etInput.getLayoutParams().width = currentValue;
            etInput.requestLayout();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tvRightCancel.setVisibility(View.VISIBLE);
                refreshList();
            }
        });
        valueAnimator.start();
    }

    /**
     * Mirror of collapseSearchBox: widens the box by the cancel button's width, hides the button
     * (INVISIBLE) as the animation starts, and refreshes the list at the end.
     */
    private synchronized void expandSearchBox() {
        int fromWidth = etInput.getWidth();
        int toWidth = fromWidth + tvRightCancel.getWidth();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromWidth, toWidth).setDuration(200);
        valueAnimator.addUpdateListener(animation -> {
            int currentValue = (Integer) animation.getAnimatedValue();
            etInput.getLayoutParams().width = currentValue;
            etInput.requestLayout();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tvRightCancel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                refreshList();
            }
        });
        valueAnimator.start();
    }

    /**
     * Items are added in order, so grid positions 0, 1 and 2 are WeChat chat, Moments and copy
     * link; both WeChat entries first check that WeChat is installed.
     */
    private void showShareDialog(KanbanInviteUrlR urlObj) {
        GridBottomSheetBuilder builder = new GridBottomSheetBuilder(this);
        builder.setShowCancel(true);
        builder.addItem("微信", R.drawable.icon_more_operation_share_friend);
        builder.addItem("朋友圈", R.drawable.icon_more_operation_share_moment);
        builder.addItem("复制链接", R.drawable.icon_more_operation_share_copy);
        builder.setListener(new GridBottomSheetBuilder.GridItemListener() {
            @Override
            public void onItemClick2(QMUIBottomSheetV2 dialog, View itemView, int position) {
                dialog.dismiss();
                if (position == 0) {
                    if (!memberFacade.isWeChatInstalled()) {
                        ToastHelper.showWarning(InviteBoardMemberActivity.this, "您还未安装微信");
                    } else {
                        memberFacade.shareBoardInviteLink(urlObj.getUrl(), R.drawable.invite_wechat_share_icon);
                    }
                } else if (position == 1) {
                    if (!memberFacade.isWeChatInstalled()) {
                        ToastHelper.showWarning(InviteBoardMemberActivity.this, "您还未安装微信");
                    } else {
                        memberFacade.shareBoardToWeChat(urlObj.getUrl(), R.drawable.invite_wechat_share_icon);
                    }
                } else if (position == 2) {
                    // Only the copy-link entry records a statistics click before acting.
                    ServiceRouter.getService(memberFacade.getServiceToken(), BoardStatisticsService.class).clickEntrance(boardId, "链接邀请");
                    copyInviteLink(urlObj.getUrl());
                }
            }

            @Override
            public void onCancel(QMUIBottomSheetV2 dialog) {
            }
        });
        builder.build().show();
    }

    /**
     * level is passed through to the facade as given ("member" or "observer" at the call sites); a
     * successful response opens the share sheet, and a failure shows the mapped error toast.
     */
    private void loadKanbanInviteUrl(String level) {
        loadingDialog = TipDialogHelper.createTipDialog(InviteBoardMemberActivity.this, "");
        loadingDialog.show();
        Flowable<KanbanInviteUrlR> flowable = memberFacade.obtainInviteUrl(level);
        io.reactivex.subscribers.DisposableSubscriber<KanbanInviteUrlR> subscriber = new io.reactivex.subscribers.DisposableSubscriber<KanbanInviteUrlR>() {
            @Override
            public void onNext(KanbanInviteUrlR urlObj) {
                loadingDialog.dismiss();
                showShareDialog(urlObj);
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastHelper.showError(InviteBoardMemberActivity.this, ServiceRouter.getService(ErrorCodeService.class).getErrorMessage(e));
            }

            @Override
            public void onComplete() {
            }
        };
        flowable.subscribeWith(subscriber);
        addDisposable((Disposable) subscriber);
    }
}
