/*
 * Hooks for the Application lifecycle; ModuleManager implements it and forwards each call to every
 * module it collected.
 */
package cn.valmeno.xrb.base.service.module;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * App、Activity、Fragment生命周期回调事件
 * */
public interface Module {

    void attachBaseContext(@NonNull Context base);

    void onCreate(@NonNull Application app);

    void onTerminate(@NonNull Application application);

}
