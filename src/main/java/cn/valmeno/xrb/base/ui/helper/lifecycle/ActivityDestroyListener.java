/*
 * Declares one callback that receives the Activity that has been destroyed.
 */
package cn.valmeno.xrb.base.ui.helper.lifecycle;

import android.app.Activity;

public interface ActivityDestroyListener {
    void onActivityDestroyed(Activity activity);
}
