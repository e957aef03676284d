/*
 * Edits one text value chosen by an EditorParameters extra: editor type -1 is a board description,
 * -2 a card description and -3 a card name, judged by the hints, titles and warnings each type
 * selects. preInit builds an EditorNameAndDescFacade from the extra, and the hint, title, theme
 * colour and validation all read their settings from its parameters. The complete button trims the
 * text, checks it against the old text and a per-type length limit, saves through the facade and
 * closes the page when the save reports back. While a card is edited, a card-delete event for that
 * card closes the page.
 */
package cn.valmeno.xrb.board.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.valmeno.xrb.base.service.callback.ResultListener;
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil;
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper;
import cn.valmeno.xrb.base.ui.widget.input.SimpleTextWatcher;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.sdk.event.CardEvent;
import cn.valmeno.xrb.board.sdk.model.other.EditorParameters;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.facade.EditorNameAndDescFacade;

import com.alibaba.android.arouter.facade.annotation.Route;
import im.valmeno.xrb.msg.mo.kanban.CardMOKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 看板描述编辑页面
 */
@Route(path = "/board/detail/board/editor/desc/index")
public class EditorDescActivity extends BoardUIActivity implements View.OnTouchListener {
    /**
     * Holds the parameters and performs the save; every other method dereferences it, so preInit
     * must run first.
     */
    private EditorNameAndDescFacade facade;

    EditText etContent;

    private void submitDesc() {
        InputMethodUtil.hideKeyboard(etContent, this);
        String stri = etContent.getText().toString().trim();
        if (!validateDescInput(stri)) {
            return;
        }
        facade.saveEditorContent(stri, new ResultListener<Boolean>() {
            @Override
            public void onResult(Boolean t) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        this.etContent = findViewById(R.id.et_content);
        findViewById(R.id.llParent).setOnTouchListener(this);
    }

    @Override
    protected void preInit() {
        super.preInit();
        // Reads the parameters passed under the "editorParams" key.
        EditorParameters editorParams = getIntent().getParcelableExtra("editorParams");
        this.facade = new EditorNameAndDescFacade(editorParams, getLander().getTag());
    }

    @Override
    protected void initListener() {
        // 根据不同编辑性质，设置hint
        int editorTyle = facade.getParameters().getEditorType();
        // Types -1 and -2 get description hints; any other type, -3 included, gets the card-name
        // prompt as its hint.
        if (editorTyle == -1) {
            etContent.setHint(R.string.board_editor_desc_page_board_hint);
        } else if (editorTyle == -2) {
            etContent.setHint(R.string.board_editor_desc_page_card_hint);
        } else {
            etContent.setHint(R.string.board_editor_name_page_please_enter_card_name);
        }

        // Prefills the old text with the caret after it, so editing starts at the end.
        String oldText = facade.getParameters().getOldText();
        if (!TextUtils.isEmpty(oldText)) {
            etContent.setText(oldText);
            etContent.setSelection(oldText.length());
        }
        etContent.addTextChangedListener(new SimpleTextWatcher());
        InputMethodUtil.showKeyboard(etContent, this);
    }

    @Override
    public String getPageTitle() {
        // 根据不同编辑性质，设置标题
        int editorTyle = facade.getParameters().getEditorType();
        // Types other than -1, -2 and -3 fall back to the generic title returned at the end.
        if (editorTyle == -1) {
            return "看板描述";
        } else if (editorTyle == -2) {
            return "卡片描述";
        } else if (editorTyle == -3) {
            return "卡片名称";
        }
        return "描述";
    }

    @Override
    protected int getThemeColor2() {
        // Read from the parameters, which setThemeColor2 below keeps updated.
        return facade.getParameters().getBoardThemeColor();
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
        topBar.addRightTextButton(R.string.kb_common_complete, R.id.top_right_btn_ok)
                .setOnClickListener(v -> EditorDescActivity.this.submitDesc());
    }

    @Override
    protected void setThemeColor2(int themeColor) {
        super.setThemeColor2(themeColor);
        // Stores the new colour in the parameters so that later getThemeColor2 calls return it.
        facade.getParameters().setBoardThemeColor(themeColor);
    }

    @Override
    protected void onBackClicked(View v) {
        InputMethodUtil.hideKeyboard(etContent, this);
        super.onBackClicked(v);
    }

    /**
     * Runs on the main thread for each CardEvent. It reacts only while a card (type -2 or -3) is
     * edited, only to events for that card's id, and only when the event index is the card-delete
     * command; it then closes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveCardUpdateEvent(CardEvent event) {
        int editorTyle = facade.getParameters().editorType;
        if (editorTyle != -3
                && editorTyle != -2) {
            return;
        }
        if (!TextUtils.equals(event.getCardDTO().getId(), facade.getParameters().cardId)) {
            // 过滤非当前编辑卡片事件
            return;
        }

        if (event.getIndex() == CardMOKt.CMD_KB_CARD_DELETE) {
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (etContent.hasFocus()) {
            imm.hideSoftInputFromWindow(etContent.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Returns false so the touch is not consumed.
        return false;
    }

    @Override
    public int isWindowTranslucent() {
        return R.layout.activity_editor_desc;
    }

    /**
     * Returns true when the text should be saved. Empty text is rejected only for type -3; for -1
     * and -2 an empty entry passes, since the unchanged check skips empty input: old text "" and
     * new text "" with type -2 still saves. Non-empty text equal to the old text closes the page
     * and returns false.
     */
    private boolean validateDescInput(String inputText) {
        int editorType = facade.getParameters().getEditorType();
        if (TextUtils.isEmpty(inputText)) {
            if (editorType == -3) {
                ToastHelper.showWarning(this, getString(R.string.board_editor_name_page_please_enter_card_name));
                return false;
            }
        }
        String oldText = facade.getParameters().getOldText();

        if (editorType == -1) {
            if (!TextUtils.isEmpty(inputText) && TextUtils.equals(oldText, inputText)) {
                // 如果描述没变化，直接关闭页面
                finish();
                return false;
            }
            // The board description limit is ThemeColors.CacheConfig.maxImageSize characters; an
            // empty entry has length 0 and passes.
            if (inputText.length() > ThemeColors.CacheConfig.maxImageSize) {
                ToastHelper.showWarning(this, getString(R.string.board_module_board_desc_limit));
                return false;
            }
        }

        if (editorType == -2) {
            if (!TextUtils.isEmpty(inputText) && TextUtils.equals(oldText, inputText)) {
                // 如果描述没变化，直接关闭页面
                finish();
                return false;
            }
            // The card description uses maxCacheSize as its limit.
            if (inputText.length() > ThemeColors.CacheConfig.maxCacheSize) {
                ToastHelper.showWarning(this, getString(R.string.board_module_card_desc_limit));
                return false;
            }
        }

        if (editorType == -3) {
            // Empty input was already rejected above for this type, so only non-empty names reach
            // this comparison.
            if (TextUtils.equals(oldText, inputText)) {
                // 如果名称没变化，直接关闭页面
                finish();
                return false;
            }
            // The card name limit is maxVideoSize.
            if (inputText.length() > ThemeColors.CacheConfig.maxVideoSize) {
                ToastHelper.showWarning(this, getString(R.string.board_module_card_name_limit));
                return false;
            }
        }

        // Types other than -1, -2 and -3 skip every check and are saved as entered, empty text
        // included.
        return true;
    }
}
