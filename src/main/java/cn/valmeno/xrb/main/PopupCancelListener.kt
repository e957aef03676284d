/*
 * An XPopup cancel listener that calls ActivityStack's finishAllActivities whenever a popup is
 * cancelled.
 */
package cn.valmeno.xrb.main

import cn.valmeno.xrb.base.service.lifecycle.ActivityStack
import com.lxj.xpopup.interfaces.OnCancelListener

internal object PopupCancelListener : OnCancelListener {
        override fun onCancel() {
                ActivityStack.getInstance().finishAllActivities()
        }
}
