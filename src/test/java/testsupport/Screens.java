package testsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What the screen tests read off a view tree. */
public final class Screens {

    private Screens() {
    }

    /** The shown texts under view, depth first, each followed by '|'; "" for a view that is null or not shown. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view == null || !view.isShown()) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
