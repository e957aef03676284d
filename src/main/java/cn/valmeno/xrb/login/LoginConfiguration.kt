/*
 * Contributes the login module's startup hook: injectAppLifecycle appends a fresh
 * LoginAppLifecycle to the caller's list, while the activity and fragment hooks leave their lists
 * untouched. @Keep stops code shrinking from removing or renaming the class.
 */
package cn.valmeno.xrb.login

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule
import cn.valmeno.xrb.base.service.module.Module

@Keep
class LoginConfiguration : ConfigModule {
    override fun injectAppLifecycle(context: Context, lifecycles: MutableList<Module>) {
        lifecycles.add(LoginAppLifecycle())
    }

    override fun injectActivityLifecycle(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>) {

    }

    fun injectFragmentLifecycle(context: Context, lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {

    }
}
