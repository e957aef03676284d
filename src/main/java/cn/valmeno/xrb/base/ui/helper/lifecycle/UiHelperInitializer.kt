package cn.valmeno.xrb.base.ui.helper.lifecycle

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * 界面工具的初始化：utilcode 的 Toast 与布局加载（ToastHelper 用到）要先拿到 Application
 */
object UiHelperInitializer {

    @JvmStatic
    fun init(application: Application) {
        Utils.init(application)
    }
}
