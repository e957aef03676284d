/*
 * Wraps any Context as a request origin; what it can do depends on the context's type. Only an
 * activity context receives results or is asked for a rationale, so any other context, and any
 * context below Android 6.0, answers false.
 */
package im.valmeno.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ContextSource extends Source {

    private final Context context;

    public ContextSource(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // A plain context has no task to start into, so a new task is required, and no result
            // comes back to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean isShowRationalePermission(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity
                && ((Activity) context).shouldShowRequestPermissionRationale(permission);
    }
}
