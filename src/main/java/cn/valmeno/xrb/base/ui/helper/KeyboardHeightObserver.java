/*
 * Detects the soft keyboard opening and closing by watching the height of the window's visible
 * frame after each global layout. The first measurement becomes the baseline. A shrink or growth
 * of more than 200 px is reported as shown or hidden with that difference, and the baseline then
 * moves to the new height.
 */
package cn.valmeno.xrb.base.ui.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出、隐藏的工具类
 */
public class KeyboardHeightObserver {
    private KeyboardVisibilityListener listener;

    /**
     * 0 means no baseline yet; the first layout pass only records the height.
     */
    int lastHeight;

    public KeyboardHeightObserver(View container, Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        int height = r.height();

                        System.out.println("" + height);

                        // The first layout only records the baseline and reports nothing.
                        if (lastHeight == 0) {
                            lastHeight = height;
                            return;
                        }

                        if (lastHeight == height) {
                            return;
                        }

                        // Changes of 200 px or less update nothing, so several small changes are
                        // measured together against the old baseline. For example, going from 1800
                        // to 1000 reports shown with 800.
                        if (lastHeight - height > 200) {
                            if (listener != null) {
                                listener.onKeyboardShown(lastHeight - height);
                            }
                            // The baseline moves even when no listener is set, so a listener
                            // attached later starts from the current state.
                            lastHeight = height;
                        } else if (height - lastHeight > 200) {
                            if (listener != null) {
                                listener.onKeyboardHidden(height - lastHeight);
                            }
                            lastHeight = height;
                        }
                    }
                });
    }

    /**
     * May be called at any time; a null value stops notifications without removing the layout
     * listener.
     */
    public void setListener(KeyboardVisibilityListener observer) {
        listener = observer;
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }
}
