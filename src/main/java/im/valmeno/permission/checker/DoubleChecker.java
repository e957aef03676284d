/*
 * Returns true only when every given name passes two checks, stopping at the first failure: the
 * runtime grant, and on Android 6.0 and later the AppOps mode of the permission's operation. A
 * permission with no operation, or a missing AppOps service, passes the second check, and only
 * MODE_IGNORED fails it. An empty array yields true.
 */
package im.valmeno.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.core.content.ContextCompat;

/**
 * 双校验：运行时权限已授予，且（Android 6.0 及以上）对应的 AppOps 操作未被禁止
 */
public final class DoubleChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String op = AppOpsManager.permissionToOp(permission);
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (op != null && appOps != null
                        && appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_IGNORED) {
                    return false;
                }
            }
        }
        return true;
    }
}
