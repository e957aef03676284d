/*
 * Sets up the app at process start as a Module that the lifecycle code calls back.
 * attachBaseContext installs MultiDex first, then onCreate runs a fixed order: swipe-back activity
 * tracking, optional Stetho, a global RxJava error handler, UI helpers, and a connectivity
 * receiver. Stetho is reached only by reflection, so the app runs whether or not that library is
 * on the classpath. When database encryption is enabled, Stetho gets a cipher spec and a key
 * derived from the device id, so it can open the encrypted databases.
 */
package cn.valmeno.xrb.base.ui.config;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDex;

import cn.valmeno.crypto.Crypto;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.configs.DeviceIdentity;
import cn.valmeno.xrb.base.service.module.Module;
import cn.valmeno.xrb.base.service.receiver.NetworkChangeReceiver;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.helper.lifecycle.UiHelperInitializer;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.tencent.wcdb.database.SQLiteCipherSpec;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppInitializer implements Module {

    /**
     * Any lookup or invocation failure is swallowed, so a missing or changed Stetho never stops
     * startup.
     */
    private void initStetho(Context context) {
        try {
            // reflect to stetho
            Class stethoClass = Class.forName("com.facebook.stetho.Stetho");
            if (AppConfig.enabledDBEncrypt) {
                SQLiteCipherSpec cipherSpec = new SQLiteCipherSpec();
                // Sets the key-derivation iteration count Stetho uses when opening the encrypted
                // databases.
                cipherSpec.setKDFIteration(256);
                // The device id is the password source, so the key stays the same across launches
                // on one device and differs between devices.
                byte[] pwd = DeviceIdentity.getInstance(context).getDeviceId().getBytes();
                byte[] derivedKey = Crypto.deriveKey(pwd, pwd.length);
                Method factoryMethod = stethoClass
                        .getMethod("initializeWithDataOptions", Context.class,
                                SQLiteCipherSpec.class,
                                byte[].class,
                                boolean.class);

                if (factoryMethod != null) {
                    factoryMethod
                            .invoke(stethoClass, context, cipherSpec, derivedKey, false);
                }
            } else {
                // use default options
                Method factoryMethod = stethoClass
                        .getMethod("initializeWithDefaults",
                                Context.class);
                if (factoryMethod != null) {
                    factoryMethod.invoke(stethoClass, context);
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
                | IllegalAccessException ignored) {
        }
    }

    @Override
    public void attachBaseContext(@NonNull Context base) {
        // MultiDex must be installed before any class from a secondary dex file is loaded, which
        // is why it runs here and not in onCreate.
        MultiDex.install(base);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initNetworkMonitor(Context context) {
        registerNetworkReceiver(context);
    }

    /**
     * Each call registers a new receiver instance for connectivity-change broadcasts on the given
     * context.
     */
    public void registerNetworkReceiver(Context context) {
        NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkChangeReceiver, intentFilter);
    }


    @Override
    public void onCreate(@NonNull Application application) {
        QMUISwipeBackActivityManager.init(application);
        if (AppConfig.enabledStetho) {
            initStetho(application);
        }
        // RxJava 2 sends errors that have no subscriber left to the global handler and by default
        // rethrows them, so this handler logs them instead of crashing.
        RxJavaPlugins.setErrorHandler(new ApiRxJavaErrorHandler());
        UiHelperInitializer.init(application);
        initNetworkMonitor(application);
    }

    @Override
    public void onTerminate(@NonNull Application application) {

    }

    public static class ApiRxJavaErrorHandler implements Consumer<Throwable> {


        @Override
        public void accept(Throwable throwable) throws Exception {
            // Only the message is logged, so a throwable with no message prints
            // "RxJavaError,null".
            QtLog.logWarn("RxJavaError," + throwable.getMessage());
        }
    }
}
