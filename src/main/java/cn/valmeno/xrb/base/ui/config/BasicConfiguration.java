/*
 * Plugs this UI module into the lifecycle framework: it adds an AppInitializer to the app-level
 * module list and a logging FragmentLifecycleCallbacksImpl to the fragment callback list. It adds
 * nothing for activities.
 */
package cn.valmeno.xrb.base.ui.config;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cn.valmeno.xrb.base.service.module.Module;
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule;

import java.util.List;

@Keep
public class BasicConfiguration implements ConfigModule {

    @Override
    public void injectAppLifecycle(@NonNull Context context, @NonNull List<Module> modules) {
        modules.add(new AppInitializer());
    }

    @Override
    public void injectActivityLifecycle(@NonNull Context context, @NonNull List<Application.ActivityLifecycleCallbacks> lifecycles) {
    }

    public void injectFragmentLifecycle(@NonNull Context context, @NonNull List<FragmentManager.FragmentLifecycleCallbacks> lifecycles) {
        lifecycles.add(new FragmentLifecycleCallbacksImpl());
    }
}
