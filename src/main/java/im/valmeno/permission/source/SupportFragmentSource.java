/*
 * Wraps an AndroidX Fragment as a request origin, forwarding results and the rationale question to
 * it. It checks no Android version itself and takes the context from requireActivity, which throws
 * when the fragment is not attached.
 */
package im.valmeno.permission.source;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class SupportFragmentSource extends Source {

    private final Fragment fragment;

    public SupportFragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        return fragment.requireActivity();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean isShowRationalePermission(String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
