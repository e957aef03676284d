/*
 * Supplies app-level setup to the ConfigModule mechanism: the only thing it adds is one
 * NoOpAppInitializer in the app lifecycle list, and the activity and fragment hooks add nothing.
 */
package cn.valmeno.xrb.main

import android.app.Application
import android.content.Context

import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager

import cn.valmeno.xrb.base.service.lifecycle.ConfigModule
import cn.valmeno.xrb.base.service.module.Module

@Keep
class GlobalConfiguration : ConfigModule {
    override fun injectAppLifecycle(context: Context, lifecycles: MutableList<Module>) {
        lifecycles.add(NoOpAppInitializer())
    }

    override fun injectActivityLifecycle(
        context: Context,
        lifecycles: MutableList<Application.ActivityLifecycleCallbacks>
    ) {
    }

    fun injectFragmentLifecycle(
        context: Context,
        lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>
    ) {
    }
}
