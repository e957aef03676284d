/*
 * Plugs the push module into the host's lifecycle wiring by adding its app module and activity
 * callbacks to lists the host passes in. Fragment injection adds nothing.
 */
package cn.valmeno.xrb.push.service

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule
import cn.valmeno.xrb.base.service.module.Module

@Keep
class PushConfiguration : ConfigModule {
    override fun injectAppLifecycle(context: Context, lifecycles: MutableList<Module>) {
        lifecycles.add(PushAppLifecycle())
    }

    override fun injectActivityLifecycle(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>) {
        lifecycles.add(PushActivityLifecycle())
    }

    fun injectFragmentLifecycle(context: Context, lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {
    }
}
