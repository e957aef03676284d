/*
 * Collects permission names and two callbacks, and on start checks each name with DoubleChecker,
 * then calls back at once without asking the system. deniedPermissions builds the list of names
 * that fail the check; dispatch calls onGranted with the whole list when nothing failed, otherwise
 * onDenied with the failing names. A callback that was never set means that result is simply
 * dropped.
 */
package im.valmeno.permission;

import androidx.annotation.NonNull;

import im.valmeno.permission.checker.DoubleChecker;
import im.valmeno.permission.checker.PermissionChecker;
import im.valmeno.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Android 6.0 以下：权限在安装时授予，只校验不申请。MRequest 在此之上向系统申请缺少的权限
 */
class LRequest implements Request {

    /**
     * One checker instance is shared by every request; DoubleChecker keeps no fields, so sharing
     * it carries no state between requests.
     */
    static final PermissionChecker CHECKER = new DoubleChecker();

    final Source source;
    final List<String> permissions = new ArrayList<>();
    private Action granted;
    private Action denied;

    LRequest(Source source) {
        this.source = source;
    }

    @NonNull
    @Override
    public Request permission(String... permissions) {
        // Names accumulate across calls and duplicates are kept, so a repeated name is checked and
        // reported once per occurrence.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    @NonNull
    @Override
    public Request permission(String[]... groups) {
        for (String[] group : groups) {
            permission(group);
        }
        return this;
    }

    @NonNull
    @Override
    public Request onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    @NonNull
    @Override
    public Request onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    /** 未通过校验的权限 */
    List<String> deniedPermissions() {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (!CHECKER.hasPermission(source.getContext(), permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    /** 全部通过时回调 onGranted，否则以被拒绝的权限回调 onDenied */
    void dispatch() {
        List<String> deniedList = deniedPermissions();
        if (deniedList.isEmpty()) {
            // onGranted receives a new list, so a callback that changes it leaves this request's
            // list untouched.
            if (granted != null) granted.onAction(new ArrayList<>(permissions));
        } else if (denied != null) {
            denied.onAction(deniedList);
        }
    }

    @Override
    public void start() {
        dispatch();
    }
}
