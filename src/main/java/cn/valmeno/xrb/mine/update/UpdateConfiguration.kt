package cn.valmeno.xrb.mine.update

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import cn.valmeno.xrb.base.service.module.Module
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule

@Keep
class UpdateConfiguration : ConfigModule {

    override fun injectAppLifecycle(context: Context, lifecycles: MutableList<Module>) {
        // Only the app lifecycle is hooked here; UpdateLifecycle runs its onCreate.
        lifecycles.add(UpdateLifecycle())
    }

    override fun injectActivityLifecycle(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>) {

    }

    fun injectFragmentLifecycle(context: Context, lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {

    }
}
