/*
 * Singleton that tracks the app's live activities in creation order plus the currently resumed
 * one, fed by ActivityLifecycleTracker. The list is created lazily, and changes to it lock on
 * ActivityStack.class so adds, removes and bulk finishes do not interleave. The last added entry
 * counts as the top, while isTopActivity asks the system task list instead. The bulk finish
 * methods remove entries through the iterator before finishing each activity, so the later destroy
 * callback finds nothing left to remove.
 */
package cn.valmeno.xrb.base.service.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.valmeno.xrb.base.service.utils.QtLog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ActivityStack {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ActivityStack instance = null;
    protected final String tag = ActivityStack.class.getSimpleName();
    /**
     * Set on resume and cleared on stop by ActivityLifecycleTracker, so it is null while no
     * activity is resumed.
     */
    private Activity currentActivity;
    /**
     * Stays null until the first getActivities call; insertion order puts the newest activity
     * last.
     */
    private List<Activity> activities;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the singleton; the application argument is not used.
     */
    public ActivityStack init(Application application) {
        return instance;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void finishAllActivities() {
        synchronized (ActivityStack.class) {
            for (Iterator<Activity> iterator = getActivities().iterator(); iterator.hasNext(); ) {
                Activity activity = iterator.next();
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                iterator.remove();
                activity.finish();
            }
        }
    }

    public List<Activity> getActivities() {
        if (activities == null) {
            activities = new LinkedList<>();
        }
        return activities;
    }

    public void removeActivity(Activity activity) {
        // Null here means nothing was ever added, so there is nothing to remove.
        if (activities == null) {
            QtLog.logInfo(tag + " -- mActivityList == null when removeActivity(Activity)");
            return;
        }

        synchronized (ActivityStack.class) {
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }
    }

    @Nullable
    public Activity getTopActivity() {
        if (activities == null) {
            QtLog.logInfo(tag + " -- mActivityList == null when getTopActivity()");
            return null;
        }

        Activity activity = null;
        if (activities.size() > 0) {
            // The last added entry is the top; e.g. with [A, B] this returns B, and with an empty
            // list it stays null.
            activity = activities.get(activities.size() - 1);
        }
        return activity;
    }

    public void addActivity(Activity activity) {
        synchronized (ActivityStack.class) {
            List<Activity> activities = getActivities();
            // Adding an activity that is already listed does nothing, so it keeps its original
            // position.
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public static boolean isActivityOnTop(Activity activity) {
        // Checks the system's front task, not this list.
        return isTopActivity(activity, activity.getClass().getName());
    }

    /**
     * 判断指定类名的Activity是否位于任务栈顶
     */
    public static boolean isTopActivity(Context context, String clsName) {
        if (context == null || TextUtils.isEmpty(clsName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the front task and returns true only if its top activity's class name
        // equals clsName.
        List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(1);
        if (runningTask != null && runningTask.size() > 0) {
            if (clsName.equals(runningTask.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void finishOtherActivities(Class<?>... activityClasses) {
        // Matching uses the exact class from getClass(), so a subclass of a listed class is still
        // finished.
        List<Class<?>> activityList = Arrays.asList(activityClasses);
        synchronized (ActivityStack.class) {
            for (Iterator<Activity> iterator = getActivities().iterator(); iterator.hasNext(); ) {
                Activity activity = iterator.next();
                if (activityList.contains(activity.getClass())) {
                    continue;
                }
                iterator.remove();
                activity.finish();
            }
        }
    }
}
