/*
 * Runs a JavaScript string in the helper's WebView when it is executed as a Runnable.
 */
package app.login.js;

import android.os.Build;

public final class ScriptExecutor

implements Runnable {

    public final JsWebViewHelper webView;

    public final String script;

    public ScriptExecutor(JsWebViewHelper webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public final void run() {
        // evaluateJavascript exists only from API 19 (KITKAT), so older versions run the script
        // through a javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.webView.evaluateJavascript(script, null);
        } else {
            webView.webView.loadUrl("javascript:" + script);
        }
    }
}
