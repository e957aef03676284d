/*
 * Shows the page at a URL that is carried in the fragment's arguments. newInstance stores the URL,
 * and initViews builds a KBWebView inside the layout's QMUI container and loads the URL. onDestroy
 * destroys that container.
 */
package cn.valmeno.xrb.base.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.valmeno.xrb.base.ui.R;
import cn.valmeno.xrb.base.ui.widget.webview.KBWebView;

import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer;

/**
 * Shows one web page (the agreements, help pages) without needing a signed-in account.
 */
public class KBWebExplorerFragment extends KBUIFragment {
    private QMUIWebViewContainer webViewContainer;

    public static KBWebExplorerFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        // The key must match the one read back in initViews.
        bundle.putString("EXTRA_URL", url);
        KBWebExplorerFragment fragment = new KBWebExplorerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kbui_fragment_web_explorer;
    }

    @Override
    protected void initViews(View view) {
        webViewContainer = view.findViewById(R.id.webview_container);
        KBWebView webView = new KBWebView(view.getContext());
        // Links open inside the page rather than in another browser.
        webView.setWebViewClient(new QMUIWebViewClient(false, true));
        webViewContainer.addWebView(webView, false);
        // This requires the fragment to have been created through newInstance, which sets the
        // arguments read here.
        webView.loadUrl(getArguments().getString("EXTRA_URL"));
    }

    /**
     * The page is already loaded in initViews, so nothing is deferred to this method.
     */
    @Override
    public void lazyLoad() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webViewContainer is only assigned in initViews, so this relies on the views having been
        // created.
        webViewContainer.destroy();
    }
}
