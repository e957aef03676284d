package im.valmeno.permission.checker;

import android.content.Context;

/**
 * 权限校验者
 */
public interface PermissionChecker {

    /** 全部权限都已授予时为 true */
    boolean hasPermission(Context context, String... permissions);
}
