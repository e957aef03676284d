/*
 * Shows and hides the soft keyboard through the InputMethodManager system service. Hiding needs a
 * window token from a view; showing first gives the target field focus, after a delay.
 */
package cn.valmeno.xrb.base.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtil {

    /**
     * 隐藏输入法软键盘
     *
     * @param activity 需要隐藏键盘的Activity
     * @return 输入法是否开关
     */
    public static boolean hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View curView = activity.getCurrentFocus();
        if (curView != null) {
            // Returns whatever the manager reports for the hide request; when no view has focus it
            // returns false without asking.
            return imm.hideSoftInputFromWindow(curView.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 显示输入法软键盘
     *
     * @param editText 需要获取焦点的回话框
     * @param context  上下文对象
     */
    public static void showKeyboard(final EditText editText, final Context context) {
        // A plain new Handler() binds to the calling thread's Looper, so this must be called from
        // a thread that has one, such as the main thread. The 300 ms delay lets the field be laid
        // out and attached before it takes focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is requested first because showSoftInput acts on the view that will
                // receive input.
                editText.requestFocus();

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 300);
    }

    /**
     * 隐藏输入法软键盘
     *
     * @param editText 需要关闭键盘的回话框
     * @param context  上下文对象
     */
    public static boolean hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
