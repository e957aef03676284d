/*
 * initData reads the "url" extra and loads a KBWebExplorerFragment for it as the root fragment in
 * fl_container. The page uses a light-mode status bar and registers no listeners of its own.
 */
package cn.valmeno.xrb.mine.activity

import cn.valmeno.xrb.base.ui.activity.KBUIActivity
import cn.valmeno.xrb.base.ui.fragment.KBWebExplorerFragment
import cn.valmeno.xrb.mine.R
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * 承载 KBWebExplorerFragment 的网页页面，地址由 Intent 的 "url" 参数传入
 */
@Route(path = "/mine/web/explorer/index")
class WebViewFixActivity : KBUIActivity() {
    override fun translucentFull(): Boolean {
        return false
    }

    override fun initData() {
        // If the extra is missing, this is null and is passed to newInstance unchanged.
        val url = intent.getStringExtra("url")
        loadRootFragment(R.id.fl_container, KBWebExplorerFragment.newInstance(url))
    }

    override fun preInit() {
        super.preInit()
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun isWindowTranslucent(): Int {
        return R.layout.mine_activity_webview
    }

    override fun initListener() {
    }
}
