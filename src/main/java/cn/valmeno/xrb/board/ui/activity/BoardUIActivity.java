/*
 * Base class for board pages. preInit reads the board id and theme color from the intent, initData
 * builds the top bar from the subclass's title and color, and initView registers the page with the
 * event bus, which onDestroy undoes. Incoming board events are ignored unless their board id
 * matches. A member removal goes to handleMemberEvent, a theme change recolours the top bar, and
 * deleting the board closes the page. showTip shows one loading tip dialog at a time.
 */
package cn.valmeno.xrb.board.ui.activity;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.sdk.event.BoardEvent;
import cn.valmeno.xrb.board.sdk.event.BoardSyncState;
import cn.valmeno.xrb.board.ui.R;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import im.valmeno.xrb.msg.mo.kanban.KanbanMOKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 看板相关的Activity基类.
 */
public abstract class BoardUIActivity extends KBLoginActivity {
    protected int themeColor;
    protected String boardId;
    protected QMUIAlphaImageButton backButton;
    protected GradientDrawable background;
    /**
     * topBar.
     */
    protected @NonNull QMUITopBarLayout topBar;
    /**
     * Only one tip dialog is tracked; showTip and dismissTipDialog keep this either null or the
     * last dialog created.
     */
    private Dialog tipDialog = null;

    /**
     * 获得Activity的标题.
     *
     * @return 返回子类的标题
     */
    public abstract String getPageTitle();

    /**
     * 获得Activity的主题色.
     *
     * @return 子类的主题色
     */
    protected abstract int getThemeColor2();

    @Override
    protected void initData() {
        // getPageTitle and getThemeColor2 are called from here, so any subclass state they read
        // must already be set in preInit.
        initTopBar();
    }

    @Override
    protected void preInit() {
        super.preInit();
        this.boardId = getIntent().getStringExtra(ThemeColors.ExtraKeys.boardId);
        // If the extra is missing, themeColor stays 0.
        this.themeColor = getIntent().getIntExtra(ThemeColors.ExtraKeys.boardThemeColor, 0);
    }

    /**
     * 关闭status dialog.
     */
    public void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            // Clearing the reference lets the next showTip build a new dialog.
            tipDialog = null;
        }
    }

    /**
     * init top bar.
     */
    protected void initTopBar() {
        this.topBar = findViewById(R.id.topbar);
        this.topBar.setTitle(getPageTitle());
        // The gradient is kept in background so that setThemeColor2 can recolour it in place
        // later.
        this.background = ColorUtil.createGradient(getThemeColor2());
        this.topBar.setBackground(this.background);
        this.backButton = this.topBar.addLeftBackImageButton();
        // -1 is 0xFFFFFFFF, so the back arrow is tinted opaque white.
        this.backButton.setColorFilter(-1);
        this.backButton.setOnClickListener(this::onBackClicked);
    }

    /**
     * 返回事件.
     *
     * @param view 触发返回事件的View
     */
    protected void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left showing on a destroyed
        // window. The unregister call uses the same null check as the registration in initView.
        dismissTipDialog();
        super.onDestroy();
        if (getLander() != null) {
            getLander().resolve(EventBusService.class).unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveBoardMemberUpdateEvent(BoardSyncState boardUpdateEvent) {
        // EventBus delivers on the main thread. TextUtils.equals treats two nulls as equal and a
        // null against a value as different.
        if (!TextUtils.equals(boardUpdateEvent.getBoardId(), boardId)) {
            return;
        }
        // Only deletions are handled here. Subclasses that override this call super first and then
        // handle other member event kinds themselves.
        if (boardUpdateEvent.getIndex() == KanbanMOKt.CMD_KANBAN_MEMBER_DELETE) {
            handleMemberEvent(boardUpdateEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveBoardUpdateEvent(BoardEvent boardUpdateEvent) {
        if (!TextUtils.equals(boardUpdateEvent.getBoardDTO().getId(), boardId)) {
            return;
        }
        int index = boardUpdateEvent.getIndex();
        // A theme change recolours the existing top bar gradient, and deleting the board closes
        // the page.
        if (index == KanbanMOKt.CMD_KANBAN_THEME_UPDATE) {
            setThemeColor2(boardUpdateEvent.getBoardDTO().getThemeColor());
        } else if (index == KanbanMOKt.CMD_KANBAN_DELETE) {
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        if (getLander() != null) {
            getLander().resolve(EventBusService.class).register(this);
        }
    }

    /**
     * 设置新的主题色.
     *
     * @param newColor 新的主题色
     */
    protected void setThemeColor2(int newColor) {
        this.themeColor = newColor;
        if (this.background == null) {
            this.background = ColorUtil.createGradient(newColor);
            this.topBar.setBackground(this.background);
        } else {
            // The start colour is the theme colour at 80% alpha and the end colour is its opaque
            // form. Changing the colours in place updates the drawable already set on the top bar.
            this.background.setColors(
                    new int[] {ColorUtil.withAlpha(newColor, 0.8f), ColorUtil.opaqueColor(newColor)});
        }
    }

    /**
     * 处理成员移除事件.
     *
     * @param boardUpdateEvent 成员事件
     */
    protected void handleMemberEvent(BoardSyncState boardUpdateEvent) {
        // The page closes when the removed account matches getLander().getTag(), the same value
        // subclasses pass to BoardMemberFacade as the current account, or when the event's
        // isLoaded flag is set.
        if (boardUpdateEvent.getAccountId().equals(getLander().getTag())
                || boardUpdateEvent.isLoaded()) {
            finish();
        }
    }

    /**
     * 显示状态提示信息.
     *
     * @param content 提示内容
     */
    public void showTip(String content) {
        // Returns early while a dialog is showing, so the reference to it is never overwritten.
        if (tipDialog != null && tipDialog.isShowing()) {
            return;
        }
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(content);
        tipDialog = builder.create();
        tipDialog.show();
    }
}
