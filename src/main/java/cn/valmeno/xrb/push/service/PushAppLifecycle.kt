/*
 * Module hook that builds a PushInitialize for the application when it is created and runs its
 * initializeProcess; the terminate and attachBaseContext hooks do nothing.
 */
package cn.valmeno.xrb.push.service

import android.app.Application
import android.content.Context
import android.util.Log
import cn.valmeno.xrb.base.service.module.Module

class PushAppLifecycle : Module {
    override fun onCreate(application: Application) {
        Log.e("PushConfiguration", "onCreate")
        val initialize = PushInitialize(application)
        initialize.initializeProcess(application)
    }

    override fun onTerminate(application: Application) {
    }

    override fun attachBaseContext(base: Context) {
    }

}
