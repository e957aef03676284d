/*
 * Collects and drives the app's modules and activity lifecycle callbacks. The constructor gives
 * the context to ConfigLoader, parses ConfigModule instances and lets each add to the shared
 * modules and lifecycleCallbacks lists, so it must run before onCreate, which iterates them.
 * onCreate stores the application, runs FirstInitialize, registers the built-in
 * ActivityLifecycleTracker, then the collected callbacks, then calls each module. onTerminate
 * unregisters those callbacks, tells each module to terminate, and drops every held reference.
 */
package cn.valmeno.xrb.base.service.module;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import cn.valmeno.xrb.base.service.configs.ConfigLoader;
import cn.valmeno.xrb.base.service.lifecycle.ActivityLifecycleTracker;
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule;
import cn.valmeno.xrb.base.service.lifecycle.ConfigModuleParser;
import cn.valmeno.xrb.base.service.service.impl.FirstInitialize;
import cn.valmeno.xrb.base.service.utils.QtLog;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager implements Module {

    private Application application;
    private List<ConfigModule> configModules;//初始化生命周期回调和初始化模块
    private List<Module> modules = new ArrayList<>();//App、Activity、Fragment生命周期回调
    /**
     * 用于注册Application.ActivityLifecycleCallbacks回调
     * 在{@link #onCreate(Application)}中将其注册到Application中
     */
    private List<Application.ActivityLifecycleCallbacks> lifecycleCallbacks = new ArrayList<>();
    protected ActivityLifecycleTracker activityLifecycle;

    public ModuleManager(@NonNull Context context) {
        ConfigLoader.getInstance().setContext(context);
        configModules = new ConfigModuleParser(context).parse();
        QtLog.logTrace("加载 ConfigModule ："+"size = "+configModules.size());
        for (ConfigModule module : configModules) {
            QtLog.logError("ConfigModule name is "+module.getClass().getSimpleName());
            // All config modules append to the same two lists, so their parse order decides
            // registration and call order later.
            module.injectAppLifecycle(context, modules);
            module.injectActivityLifecycle(context, lifecycleCallbacks);
        }
    }

    @Override
    public void attachBaseContext(@NonNull Context context) {
        for ( Module module : modules) {
            module.attachBaseContext(context);
        }
    }

    @Override
    public void onTerminate(@NonNull Application app) {
        // Null if onCreate never ran.
        if(activityLifecycle != null){
            // Unregisters from the application field saved in onCreate, not the app parameter.
            application.unregisterActivityLifecycleCallbacks(activityLifecycle);
        }
        if (lifecycleCallbacks != null && lifecycleCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks lifecycle : lifecycleCallbacks) {
                application.unregisterActivityLifecycleCallbacks(lifecycle);
            }
        }
        if (modules != null&&modules.size()>0) {
            for (Module module : modules) {
                module.onTerminate(application);
            }
        }
        activityLifecycle = null;
        lifecycleCallbacks = null;
        modules = null;
        configModules = null;
        application = null;
    }

    @Override
    public void onCreate(@NonNull Application app) {
        application = app;
        // Runs before any lifecycle callback is registered or module notified.
        FirstInitialize.INSTANCE.excInitialize(application);
        activityLifecycle = new ActivityLifecycleTracker(application);
        // Registered ahead of the collected callbacks, so it receives each activity event before
        // them.
        application.registerActivityLifecycleCallbacks(activityLifecycle);
        for (Application.ActivityLifecycleCallbacks lifecycle : lifecycleCallbacks) {
            application.registerActivityLifecycleCallbacks(lifecycle);
        }
        for (Module module : modules) {
            module.onCreate(application);
        }

    }

    /**
     * Null before onCreate and after onTerminate.
     */
    public ActivityLifecycleTracker getActivityLifecycle() {
        return activityLifecycle;
    }
}
