/*
 * Wraps a framework Fragment as a request origin: the context is its hosting activity, results
 * return to the fragment, and the rationale question goes to the fragment, answering false below
 * Android 6.0.
 */
package im.valmeno.permission.source;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class FragmentSource extends Source {

    private final Fragment fragment;

    public FragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        return fragment.getActivity();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean isShowRationalePermission(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment.shouldShowRequestPermissionRationale(permission);
    }
}
