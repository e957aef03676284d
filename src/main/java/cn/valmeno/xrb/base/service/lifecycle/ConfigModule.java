/*
 * Implemented by configurations that append their Module instances and activity lifecycle
 * callbacks to lists supplied by the caller, here ModuleManager.
 */
package cn.valmeno.xrb.base.service.lifecycle;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import cn.valmeno.xrb.base.service.module.Module;

import java.util.List;

public interface ConfigModule {


    void injectAppLifecycle(@NonNull Context context, @NonNull List<Module> moduleList);


    void injectActivityLifecycle(@NonNull Context context, @NonNull List<Application.ActivityLifecycleCallbacks> lifecycleList);

}
