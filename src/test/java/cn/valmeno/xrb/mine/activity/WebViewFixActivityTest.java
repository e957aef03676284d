/*
 * Checks that WebViewFixActivity loads exactly the address passed in its "url" extra: Robolectric
 * takes the activity through its full start-up, and the WebView's shadow reports the last URL it
 * was asked to load.
 */
package cn.valmeno.xrb.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.valmeno.xrb.base.ui.R;

import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewFixActivityTest {

    @Test
    public void thePageOpensTheUrlItIsGiven() {
        String url = "http://127.0.0.1/q/private_policy.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewFixActivity.class).putExtra("url", url);
        WebViewFixActivity activity = Robolectric.buildActivity(WebViewFixActivity.class, intent).setup().get();

        QMUIWebViewContainer container = activity.findViewById(R.id.webview_container);
        // The WebView is expected as the container's first child; if any other view comes first,
        // this cast fails.
        WebView webView = (WebView) container.getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
