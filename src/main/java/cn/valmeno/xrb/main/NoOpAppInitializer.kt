/*
 * Implements Module with empty onCreate, attachBaseContext and onTerminate hooks, so each does
 * nothing.
 */
package cn.valmeno.xrb.main

import android.app.Application
import android.content.Context
import cn.valmeno.xrb.base.service.module.Module

class NoOpAppInitializer : Module {
    override fun onCreate(application: Application) {
    }

    override fun attachBaseContext(base: Context) {
    }

    override fun onTerminate(application: Application) {
    }

}
