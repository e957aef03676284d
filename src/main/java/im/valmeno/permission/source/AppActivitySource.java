/*
 * Wraps an Activity as the origin of a permission request: the activity is the context, starts
 * activities for a result itself and answers the rationale question. Below Android 6.0 the
 * rationale answer is false without asking the activity.
 */
package im.valmeno.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AppActivitySource extends Source {

    private final Activity activity;

    public AppActivitySource(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean isShowRationalePermission(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
    }
}
