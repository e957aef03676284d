/*
 * Runs one system permission dialog at a time: the active request sits in a static field and later
 * ones wait in two deques that are added to and polled together, so each queued request stays
 * paired with its names. request either queues or launches this page with the names as an extra;
 * onCreate asks the system, and the result callback closes the page, lets the request re-check
 * through dispatch instead of reading grantResults, then launches the next queued request.
 */
package im.valmeno.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;

/**
 * 透明页面：向系统申请权限，收到结果后交回发起的 MRequest 并关闭
 */
public final class PermissionActivity extends Activity {

    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    private static MRequest pending;
    private static final ArrayDeque<MRequest> waitingRequests = new ArrayDeque<>();
    private static final ArrayDeque<String[]> waitingPermissions = new ArrayDeque<>();

    static void request(Context context, String[] permissions, MRequest request) {
        if (pending != null) {
            waitingRequests.add(request);
            waitingPermissions.add(permissions);
            return;
        }
        pending = request;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // Without names, without an active request, or below Android 6.0 there is nothing to ask,
        // so the page just closes.
        if (permissions == null || pending == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MRequest request = pending;
        // The field is cleared before dispatch, so a new request made from a callback starts
        // directly instead of waiting in the queue.
        pending = null;
        finish();
        if (request != null) {
            request.dispatch();
        }
        MRequest next = waitingRequests.poll();
        if (next != null) {
            request(this, waitingPermissions.poll(), next);
        }
    }
}
