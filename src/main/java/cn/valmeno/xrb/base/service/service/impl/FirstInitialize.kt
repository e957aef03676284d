package cn.valmeno.xrb.base.service.service.impl

import android.app.Application
import app.base.router.lifecycle.core.LifecycleRouter
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.configs.AppConfig

/**
 * What the app does before anything else in onCreate: hold the Application, read the
 * configuration, and set the router going so that every later ServiceRouter call finds its
 * providers.
 */
object FirstInitialize {

    fun excInitialize(app: Application) {
        AppContext.app = app
        AppConfig.load()
        LifecycleRouter.init2(app)
    }
}
