/*
 * Lets the user rename a board: afterInit loads the board by boardId in a ThreadHelper task, then
 * fills the field, applies the board's theme colour and raises the keyboard. The top-bar complete
 * button runs submitBoardName. It trims the text, validates it, sends the new and old names
 * through BoardSendMessageService in another background task, and closes the page once that task
 * reports back. The board field is null until the load callback runs, and a submit before then
 * does nothing. Touches on the parent layout and the back button both hide the keyboard.
 */
package cn.valmeno.xrb.board.ui.activity;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.valmeno.xrb.base.service.callback.ResultListener;
import cn.valmeno.xrb.base.service.callback.ThreadCallback;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.thread.ThreadHelper;
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil;
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper;
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.service.BoardDbOperationService;
import cn.valmeno.xrb.board.ui.R;
import cn.zenranix.socket.sdk.BoardSendMessageService;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 看板名称编辑页面
 */
@Route(path = "/board/detail/board/editor/name/index")
public class EditorBoardNameActivity extends BoardUIActivity implements View.OnTouchListener {
    /**
     * Loaded board; it stays null until the loadBoard callback sets it, and both validateBoardName
     * and updateBoardName read its current name.
     */
    private BoardDTO board;

    private EditText etName;

    /**
     * Reads the board by the inherited boardId from BoardDbOperationService inside a ThreadHelper
     * task and hands it to the listener through a ThreadCallback wrapper; whatever getBoardById
     * returns is passed on unchecked.
     */
    private void loadBoard(ResultListener<BoardDTO> resultCallback2) {
        final ThreadCallback<BoardDTO> threadCallback = new ThreadCallback<>(resultCallback2);
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                BoardDTO board = getLander().resolve(BoardDbOperationService.class)
                        .getBoardById(boardId);
                threadCallback.onResult(board);
            }
        });
    }

    private void submitBoardName() {
        // Guards against a tap on complete before the board has loaded, since validateBoardName
        // reads the board's name.
        if (board == null) {
            return;
        }
        // The keyboard is hidden before validation, so it is gone whether the page stays open with
        // a warning or closes.
        InputMethodUtil.hideKeyboard(etName, this);
        // Surrounding spaces are dropped, so "  Plan " is validated and sent as "Plan".
        String stri = etName.getText().toString().trim();
        if (!validateBoardName(stri)) {
            return;
        }

        updateBoardName(stri, new ResultListener<Boolean>() {
            @Override
            public void onResult(Boolean t) {
                // The Boolean result is not inspected; the page closes once the send task has run.
                finish();
            }
        });
    }


    /**
     * Returns true only for a non-empty name that differs from the current one and fits
     * maxTextLength. An unchanged name closes the page and returns false, so the caller sends
     * nothing: with the board named "Plan", entering "Plan" just finishes.
     */
    private boolean validateBoardName(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastHelper.showWarning(this, getString(R.string.board_editor_name_page_please_enter_board_name));
            return false;
        }

        if (TextUtils.equals(board.getName(), name)) {
            // 如果名字没变化，直接关闭页面
            finish();
            return false;
        }
        if (name.length() > ThemeColors.CacheConfig.maxTextLength) {
            ToastHelper.showWarning(this, getString(R.string.board_module_board_name_limit));
            return false;
        }
        return true;
    }

    private void updateBoardName(String name, ResultListener<Boolean> resultCallback2) {
        final ThreadCallback<Boolean> threadCallback = new ThreadCallback<>(resultCallback2);
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                BoardSendMessageService service = ServiceRouter.getService(getLander().getTag(), BoardSendMessageService.class);
                // Sends the new name together with the board's old name; no database write happens
                // in this method.
                service.sendBoardFieldValue(boardId, name, board.getName());
                threadCallback.onResult(true);
            }
        });
    }

    @Override
    public void afterInit() {
        super.afterInit();
        loadBoard(new ResultListener<BoardDTO>() {
            @Override
            public void onResult(BoardDTO t) {
                board = t;
                // Theme colour, field text and caret all come from the loaded board, and the caret
                // goes after the last character so typing appends.
                setThemeColor2(board.getThemeColor());
                String boardName = board.getName();
                if (!TextUtils.isEmpty(boardName)) {
                    etName.setText(boardName);
                    etName.setSelection(boardName.length());
                }
                // The keyboard is raised after the text is set, whether or not the board had a
                // name.
                InputMethodUtil.showKeyboard(etName, EditorBoardNameActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Touches on the llParent container go to onTouch, which hides the keyboard.
        this.etName = findViewById(R.id.et_name);
        findViewById(R.id.llParent).setOnTouchListener(this);
    }

    @Override
    protected void initListener() {
        // Caps typing at 55 characters; validateBoardName separately checks the length against
        // ThemeColors.CacheConfig.maxTextLength.
        InputLimitHelper.setMaxLength(etName, 55);
        etName.setInputType(InputType.TYPE_CLASS_TEXT);
        etName.setHint(R.string.board_editor_name_page_board_hint);
    }

    @Override
    protected int getThemeColor2() {
        return themeColor;
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
        // The complete button on the right of the top bar is the only caller of submitBoardName.
        topBar.addRightTextButton(R.string.kb_common_complete, R.id.top_right_btn_ok)
                .setOnClickListener(v -> EditorBoardNameActivity.this.submitBoardName());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the soft keyboard only while the name field has focus, and returns false so the
        // touch is not consumed.
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (etName.hasFocus()) {
            imm.hideSoftInputFromWindow(etName.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    @Override
    public int isWindowTranslucent() {
        // Returns this page's layout resource, activity_editor_name.
        return R.layout.activity_editor_name;
    }

    @Override
    protected void onBackClicked(View v) {
        // Hides the keyboard before the base class handles back.
        InputMethodUtil.hideKeyboard(etName, this);
        super.onBackClicked(v);
    }

    @Override
    public String getPageTitle() {
        return "看板名称";
    }
}
