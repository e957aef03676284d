/*
 * Receives CodedValue events via an EventBus subscriber on the posting thread and logs, as a
 * warning, the code and version from the daoConfig of the DbManager carried in the event.
 */
package cn.valmeno.xrb.notice.service

import cn.valmeno.xrb.base.service.bean.CodedValue
import cn.valmeno.xrb.base.service.utils.QtLog
import im.valmeno.dbmanager.DbManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DbUpdateHandler {
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onDBUpdate(dbUpdataEvent: CodedValue<*>) {
        showDbInfo(dbUpdataEvent)
    }

    /**
     * 打印调试接口
     */
    private fun showDbInfo(event: CodedValue<*>) {
        // Precondition: the event's value must be a DbManager, or this cast throws
        // ClassCastException.
        val dbManager = event.value as DbManager
        val code = dbManager.daoConfig.code
        val version = dbManager.daoConfig.version
        QtLog.logWarn("db manager code is $code,version is $version")
    }
}
