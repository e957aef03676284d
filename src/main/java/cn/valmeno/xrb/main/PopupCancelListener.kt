package cn.valmeno.xrb.main

import cn.valmeno.xrb.base.service.lifecycle.ActivityStack
import com.lxj.xpopup.c.a_2

internal object PopupCancelListener : a_2 {
        override fun onCancel() {
                ActivityStack.getInstance().finishAllActivities()
        }
}
