/*
 * Reports the soft keyboard height for a window by measuring how much of the decor view lies below
 * the visible display frame. A gap no larger than the status bar plus navigation bar counts as
 * closed, and that gap is cached. Open heights are reported with the cached gap subtracted.
 * observeKeyboard registers a global layout listener on the content view and calls back only when
 * the computed height changes, with 0 meaning hidden.
 */
package cn.valmeno.xrb.base.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.valmeno.xrb.base.service.AppContext;

/**
 * 本工具类根据给出的Activity或者Window，回调输出当前的键盘高度，
 * 高度值0代表键盘未显示，大于0代表键盘显示，可以用来设置ui的offset.
 *
 * <pre>
 * KeyboardUtil.observeKeyboard(this, (height) -> Log.d("keyboard", "onKeyboardHeightChange: " + height));
 * </pre>
 */

public class KeyboardUtil {

    /**
     * Shared by every observed window, and written on each closed-keyboard measurement. It starts
     * at 0, so an open height measured before any closed one includes the bars.
     */
    private static int cachedNavBarHeight;

    private static int getInvisibleHeight(
            @NonNull Window window) {
        View decorView = window.getDecorView();
        if (decorView == null) return 0;

        // 可见区域
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        String message = "getDecorViewInvisibleHeight: " + (decorView.getBottom() - rect.bottom);

        // rect.bottom 计算的是可见区域，包括状态栏（显示的状态下）
        // getBottom 包含的是被虚拟输入法遮挡住的部分
        int bottom = Math.abs(decorView.getBottom() - rect.bottom);

        // 判断bottom是键盘高度还是状态栏+导航栏高度
        if (bottom <= getNavigationBarHeight() + getStatusBarHeight()) {
            // 键盘关闭
            cachedNavBarHeight = bottom;
            // For example, with a 126 px navigation bar and a 72 px status bar, a gap of 126 is no
            // more than 198, so 126 is cached and 0 is returned. A later gap of 900 then returns
            // 900 - 126 = 774.
            return 0;
        } else {
            // 键盘未关闭
            return bottom - cachedNavBarHeight;
        }
    }

    /**
     * Hides the soft keyboard that the activity's focused view opened.
     */
    public static void hideSoftInput(@NonNull Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void observeKeyboard(@NonNull final Activity activity,
                                       @NonNull final KeyboardHeightCallback keyboardHeightCallback) {
        observeKeyboard(activity.getWindow(), keyboardHeightCallback);
    }

    public static void observeKeyboard(@NonNull final Window window,
                                       @NonNull final KeyboardHeightCallback keyboardHeightCallback) {
        // The flag is cleared before the first measurement, so every reading is taken with it off.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Assumes the content view is a FrameLayout; the cast fails otherwise.
        FrameLayout frameLayout = (FrameLayout) window.findViewById(android.R.id.content);
        // A one-element array lets the anonymous listener update the captured value. Starting from
        // the current height means the state at registration is not reported.
        final int[] lastHeight = {getInvisibleHeight(window)};
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int invisibleHeight1 = getInvisibleHeight(window);
                // Height changes only; repeated layouts with the same value are ignored.
                if (lastHeight[0] != invisibleHeight1) {
                    keyboardHeightCallback.onHeightChanged(invisibleHeight1);
                    lastHeight[0] = invisibleHeight1;
                }
            }
        });
    }

    private static int getNavigationBarHeight() {
        Resources resources = AppContext.app.getResources();
        // Looks up the framework's dimension by name. The identifier is 0 when the resource does
        // not exist, and the height is then taken as 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private static int getStatusBarHeight() {
        Resources resources = AppContext.app.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Unlike the navigation bar lookup, the identifier is used without a check for 0.
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Receives the keyboard height in pixels, or 0 when the keyboard is hidden.
     */
    public interface KeyboardHeightCallback {
        void onHeightChanged(int height);
    }

}
