package cn.valmeno.xrb.push.service

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The push module's activity callbacks, which PushConfiguration adds. The push work that follows
 * the app's activities (clearing notifications on resume, HMS on stop) is done by PushEventHandler
 * on the ActivityHolder and AppStoppedEvent events, so these callbacks do nothing.
 */
class PushActivityLifecycle : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
