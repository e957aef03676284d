/*
 * A routed activity that sets a light status bar and loads WebExplorerFragment into fl_container.
 * The launching intent's extras are passed as the fragment's arguments, carrying the URL, title
 * and decode flags.
 */
package cn.valmeno.xrb.webview.ui

import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.webview.R

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

@Route(path = "/webview/explorer/index")
class WebViewActivity : KBLoginActivity() {

    override fun preInit() {
        super.preInit()
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    /**
     * Supplies the activity's root layout resource id through this hook.
     */
    override fun isWindowTranslucent(): Int {
        return R.layout.activity_webview_root
    }

    override fun canDragBack(): Boolean {
        return false
    }

    override fun initData() {
        loadRootFragment(R.id.fl_container, WebExplorerFragment.newInstance(intent.extras))
    }

    override fun initListener() {

    }
}
