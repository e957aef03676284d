/*
 * Module configuration that adds a UserInitializer to the app lifecycle module list, while the
 * activity and fragment hooks add nothing.
 */
package cn.valmeno.xrb.user.service

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule
import cn.valmeno.xrb.base.service.module.Module

@Keep
class UserConfiguration : ConfigModule {
    override fun injectAppLifecycle(context: Context, lifecycles: MutableList<Module>) {
        lifecycles.add(UserInitializer())
    }

    override fun injectActivityLifecycle(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>) {}

    /**
     * Declared without override, so it is a plain member of this class, not part of ConfigModule.
     */
    fun injectFragmentLifecycle(context: Context, lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {}
}
