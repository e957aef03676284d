/*
 * Splits a four-character code across four single-character EditTexts, giving each box a
 * DigitTextWatcher and a DeleteKeyListener that know the box's position. The watchers cut each box
 * to one character, move focus forward, spread an exact four-character paste over all boxes, and
 * report through CompletedCallBack. The fields pasting, pasteDistributed, pendingChars and
 * invalidInput are shared by all four watchers, so an edit in one box steers what the others do
 * when their text is set. The inflated layout must hold the four input ids that bindViews looks
 * up.
 */
package cn.valmeno.xrb.base.ui.widget.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.valmeno.xrb.base.ui.R;

import java.util.ArrayList;
import java.util.List;

public class FourEditLayout extends LinearLayout {

    public EditText editOne;
    public EditText editTwo;
    public EditText editThree;
    public EditText editFour;
    CompletedCallBack completedCallBack;
    public List<EditText> editTexts = new ArrayList<>();
    /**
     * Set when one edit inserts exactly four characters, which are queued in pendingChars.
     * pasteDistributed marks that they have been written into the boxes, and the watcher of the
     * last box clears both flags.
     */
    boolean pasting = false;
    boolean pasteDistributed = false;
    List<String> pendingChars = new ArrayList<>();
    /**
     * Set when one edit inserts three or more characters but not exactly four; the next
     * afterTextChanged in that box empties it.
     */
    boolean invalidInput = false;
    /**
     * Snapshot of all four boxes, taken only after an edit in the last box; completion fires only
     * when the joined text differs from it, so the same code is not reported twice.
     */
    private String oldText;
    private String currentText;

    public FourEditLayout(Context context) {
        this(context, null);
    }

    public FourEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FourEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this layout itself; bindViews fails with a null box if the layout lacks
        // any of the four ids.
        LayoutInflater.from(context).inflate(R.layout.layout_four_edittext, this);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        editOne = findViewById(R.id.edt_input_one);
        editTwo = findViewById(R.id.edt_input_two);
        editThree = findViewById(R.id.edt_input_three);
        editFour = findViewById(R.id.edt_input_four);
        editTexts.add(editOne);
        editTexts.add(editTwo);
        editTexts.add(editThree);
        editTexts.add(editFour);
    }

    private void bindListeners() {
        // The list order (one to four) is the index each watcher and key listener uses for moving
        // focus and for the last-box checks.
        for (int i = 0; i < editTexts.size(); i++) {
            editTexts.get(i).addTextChangedListener(new DigitTextWatcher(i));
            editTexts.get(i).setOnKeyListener(new DeleteKeyListener(i));
        }
    }

    public class DeleteKeyListener implements View.OnKeyListener {
        int index = 0;

        public DeleteKeyListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // A Delete key press in an empty box other than the first clears the previous box and
            // moves focus there. It returns false so the EditText still handles the key.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (index > 0 && ((EditText) v).getText().toString().length() == 0) {
                        editTexts.get(index - 1).setText("");
                        editTexts.get(index - 1).requestFocus();
                    }
                }
            }
            return false;
        }
    }

    public class DigitTextWatcher implements TextWatcher {
        int index = 0;
        /**
         * Set when one character is added to a box that already held text; afterTextChanged then
         * keeps only the first character.
         */
        boolean keepFirstChar = false;

        public DigitTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // count - after == -1 means the edit grows the text by exactly one character; together
            // with the non-empty old text, this catches typing into a filled box.
            if (count - after == -1 && s.length() != 0) {
                keepFirstChar = true;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Net growth of three or more counts as a multi-character insert. E.g. pasting "1234"
            // into an empty box gives before 0 and count 4, so it becomes a paste; "12345" is
            // invalid.
            if (count - before > 2) {
                if (count - before == 4) {
                    pasting = true;
                    // Characters are taken from the insertion start, so text already in the box is
                    // not queued.
                    pendingChars.add(s.toString().substring(start, start + 1));
                    pendingChars.add(s.toString().substring(start + 1, start + 2));
                    pendingChars.add(s.toString().substring(start + 2, start + 3));
                    pendingChars.add(s.toString().substring(start + 3, start + 4));
                } else {
                    // 一次输入的内容不是4位，视为无效输入
                    invalidInput = true;
                    if (completedCallBack != null) {
                        completedCallBack.onInputCompleted();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The first afterTextChanged of a paste writes one character into each box. Each
            // setText runs that box's watcher, which sees pasteDistributed and returns, except the
            // last box's watcher, which resets both flags and fires completion before focus moves
            // to box four.
            if (pasting) {
                if (!pasteDistributed) {
                    pasteDistributed = true;
                    for (int i = 0; i < pendingChars.size(); i++) {
                        editTexts.get(i).setText(pendingChars.get(i));
                    }
                    pendingChars.clear();
                    editTexts.get(3).requestFocus();
                    editTexts.get(3).setSelection(1);
                    return;
                } else {
                    if (index == 3) {
                        pasting = false;
                        pasteDistributed = false;
                        if (completedCallBack != null) {
                            completedCallBack.onInputCompleted();
                        }
                        return;
                    } else {
                        return;
                    }
                }
            }
            // The callback already fired in onTextChanged; clearing the box runs this watcher
            // again with empty text, which does nothing.
            if (invalidInput) {
                invalidInput = false;
                editTexts.get(index).setText("");
                return;
            }

            if (s.length() != 0) {
                // Keeps the first character of the resulting text, e.g. typing 7 after 5 gives
                // "57", which is cut to "5".
                if (keepFirstChar || s.length() > 1) {
                    String tempStr = s.toString().substring(0, 1);
                    keepFirstChar = false;
                    // The nested afterTextChanged from this setText runs the focus and
                    // callback steps below, so this call stops here.
                    editTexts.get(index).setText(tempStr);
                    editTexts.get(index).setSelection(1);
                    return;
                }
                // For boxes one to three, focus moves to the next box with the cursor at its
                // start. Completion fires when the joined text has four or more characters and
                // differs from oldText.
                if (index != editTexts.size() - 1) {
                    editTexts.get(index + 1).requestFocus();
                    if (editTexts.get(index + 1).getSelectionStart() != 0) {
                        editTexts.get(index + 1).setSelection(0);
                    }
                    getCurrentText();
                    if (completedCallBack != null) {
                        if (!currentText.equals(oldText) && currentText.length() >= 4) {
                            completedCallBack.onInputCompleted();
                        }
                    }
                } else {
                    // The last box refreshes oldText after its check, so typing the same final
                    // character again does not repeat the callback.
                    getCurrentText();
                    if (completedCallBack != null) {
                        if (!currentText.equals(oldText) && currentText.length() >= 4) {
                            completedCallBack.onInputCompleted();
                        }
                    }
                    getOldText();
                }
                // Fires for every accepted non-empty edit, but not for clears, pastes or invalid
                // input.
                if (completedCallBack != null) {
                    completedCallBack.onInputChanged();
                }
            }
        }
    }

    private synchronized void getCurrentText() {
        currentText = "";
        for (EditText text : editTexts) {
            // Joins the raw text of all four boxes in list order, without trimming, unlike
            // getCode.
            currentText = currentText + text.getText().toString();
        }
    }

    private synchronized void getOldText() {
        oldText = "";
        for (EditText text : editTexts) {
            oldText = oldText + text.getText().toString();
        }
    }

    public EditText getActiveEditText() {
        // This always returns the first box, whichever box has focus.
        return editOne;
    }

    public String getCode() {
        String inputString = "";
        for (int i = 0; i < editTexts.size(); i++) {
            // Each box is trimmed before joining, so a box holding only spaces adds nothing to the
            // code.
            inputString += editTexts.get(i).getText().toString().trim();
        }
        return inputString;
    }

    public void setCompletedCallBack(CompletedCallBack completedCallBack) {
        this.completedCallBack = completedCallBack;
    }

    public void setValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            value = value.trim();
            int length = value.length();
            // A value is applied only when its trimmed length equals the box count (four);
            // otherwise it is ignored. Each setText runs the watchers, so setting box four may
            // fire onInputCompleted.
            if (editTexts != null && editTexts.size() == length) {
                for (int i = 0; i < length; i++) {
                    EditText editText = editTexts.get(i);
                    int temp = i + 1;
                    editText.setText(value.substring(i, temp));
                }
            }
        }
    }

    /**
     * onInputCompleted fires for a finished four-character code, for a paste that has been spread
     * over the boxes, and also for rejected multi-character input; onInputChanged fires after each
     * accepted single-character edit.
     */
    public interface CompletedCallBack {
        void onInputCompleted();

        void onInputChanged();
    }
}
