package cn.valmeno.xrb.notice.service

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import cn.valmeno.xrb.base.service.module.Module
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule

@Keep
class NoticeConfiguration : ConfigModule {

    /**
     * Only the app lifecycle is hooked; NoticeInitializer does the setup.
     */
    override fun injectAppLifecycle(context: Context, lifecycles: MutableList<Module>) {
        //注册
        lifecycles.add(NoticeInitializer())
    }

    override fun injectActivityLifecycle(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>) {

    }

    fun injectFragmentLifecycle(context: Context, lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {

    }
}
