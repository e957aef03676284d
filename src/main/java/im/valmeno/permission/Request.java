/*
 * Fluent interface whose setters return the request for chaining; LRequest and MRequest implement
 * it, and start begins the check.
 */
package im.valmeno.permission;

import androidx.annotation.NonNull;

/**
 * 一次有序的权限申请：先声明权限和回调，再 start()
 */
public interface Request {

    @NonNull
    Request permission(String... permissions);

    @NonNull
    Request permission(String[]... groups);

    @NonNull
    Request onGranted(Action granted);

    @NonNull
    Request onDenied(Action denied);

    void start();
}
