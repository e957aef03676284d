/*
 * Application-wide activity callback that keeps ActivityStack in sync and detects foreground and
 * background switches. Creation adds an activity to the stack, resume marks it current, stop
 * clears it if still current, and destroy removes it. startedCount counts started-but-not-stopped
 * activities: its move from 0 to 1 posts an ActivityHolder through EventBusService, and its return
 * to 0 posts an AppStoppedEvent. Creation also fixes the screen orientation depending on whether
 * the device is a tablet.
 */
package cn.valmeno.xrb.base.service.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import cn.valmeno.xrb.base.sdk.entity.ActivityHolder;
import cn.valmeno.xrb.base.sdk.event.AppStoppedEvent;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; 0 means no activity
     * is visible.
     */
    public AtomicInteger startedCount = new AtomicInteger();

    /**
     * Creation time per live activity, added on create and removed on destroy so destroyed
     * activities are not kept here.
     */
    LinkedHashMap<Activity, Long> activityStartTimes = new LinkedHashMap<>();

    ActivityStack activityStack;

    public ActivityLifecycleTracker(Application application) {
        activityStack = ActivityStack.getInstance().init(application);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        QtLog.logWarn( activity.getClass().getSimpleName() + " - onActivityCreated");
        // Tablets keep an unspecified orientation; other devices are locked to portrait.
        activity.setRequestedOrientation(DeviceUtils.isTablet(activity) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activityStartTimes.put(activity, System.currentTimeMillis());

        activityStack.addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        QtLog.logWarn( activity.getClass().getSimpleName() + " - onActivityDestroyed");
        activityStack.removeActivity(activity);
        activityStartTimes.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityStack.setCurrentActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        QtLog.logWarn( activity.getClass().getSimpleName() + " - onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // getAndIncrement returns the old value, so only the 0 to 1 step posts; e.g. when B starts
        // while A is still started it sees 1 and posts nothing.
        if (startedCount.getAndIncrement() == 0) {
            QtLog.logWarn( "app resume,activity:" + activity);
            ServiceRouter.getService(EventBusService.class).post(new ActivityHolder(activity));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clears only if the stopping activity is still current; going from A to B, B resumes
        // before A stops, so B stays current.
        if (activityStack.getCurrentActivity() == activity) {
            activityStack.setCurrentActivity(null);
        }
        // decrementAndGet returns the new value; reaching 0 means the last started activity has
        // stopped.
        if (startedCount.decrementAndGet() == 0) {
            QtLog.logWarn( "app stopped");
            ServiceRouter.getService(EventBusService.class).post(new AppStoppedEvent());
        }
        QtLog.logWarn( activity.getClass().getSimpleName() + " - onActivityStopped");
    }

}
