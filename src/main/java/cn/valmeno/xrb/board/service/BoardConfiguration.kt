/*
 * Hooks the board module into app startup by adding a BoardModuleInitializer to the app lifecycle
 * list; it adds no activity or fragment callbacks.
 */
package cn.valmeno.xrb.board.service

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import cn.valmeno.xrb.base.service.module.Module
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule

/**
 * <p>模块配置
 */
@Keep
class BoardConfiguration : ConfigModule {

    override fun injectAppLifecycle(
        context: Context,
        lifecycles: MutableList<Module>
    ) {
        lifecycles.add(BoardModuleInitializer())
    }

    override fun injectActivityLifecycle(
        context: Context,
        lifecycles: MutableList<Application.ActivityLifecycleCallbacks>
    ) {
    }

    /**
     * This method has no override modifier, so it does not implement a ConfigModule member.
     */
    fun injectFragmentLifecycle(
        context: Context,
        lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>
    ) {
    }

}
