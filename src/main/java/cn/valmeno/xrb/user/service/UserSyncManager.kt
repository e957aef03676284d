/*
 * Keeps the signed-in account's pay information in sync and upgrades the account table, driven by
 * EventBus events. A login stores the account id and starts a sync, each app resume repeats the
 * sync while an id is stored, and a logout clears the id. Every sync passes through a shared
 * one-minute throttle before it runs on a named background thread.
 */
package cn.valmeno.xrb.user.service

import cn.valmeno.xrb.base.sdk.entity.AccountParams
import cn.valmeno.xrb.base.sdk.entity.ActivityHolder
import cn.valmeno.xrb.base.sdk.entity.PageQuery
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.bean.CodedValue
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.ProcessUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.user.service.model.MyAccountDO
import cn.valmeno.xrb.user.sdk.PayService
import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.ex.DbException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用户同步管理类
 *
 */
class UserSyncManager {

    /**
     * 数据库更新
     */
    private fun migrateAccountTable(dbUpdataEvent: CodedValue<*>) {

        // The event value must be the DbManager being upgraded, and the code is the version it is
        // upgraded from.
        val dbManager = dbUpdataEvent.value as DbManager
        // For example, code 10059 gets all three columns, while 10060 gets none.
        if (dbUpdataEvent.code < 10060) {

            // Each column has its own try, so a failure on one still lets the others be added.
            try {
                dbManager.addColumn(MyAccountDO::class.java, "notice_clear_time")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }

            try {
                dbManager.addColumn(MyAccountDO::class.java, "unread_notice_ids")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }

            try {
                dbManager.addColumn(MyAccountDO::class.java, "role")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }

        }
    }

    /**
     * A null value means no account is signed in, so resumes do nothing.
     */
    private var accountId: String? = null

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onAppResume(event: ActivityHolder) {
        accountId?.let {
            syncPayInfo(it)
        }
    }


    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onDBUpdate(dbUpdataEvent: CodedValue<*>) {
        // Only the main process runs the migration.
        if (!ProcessUtils.isMainProcess(AppContext.app)) {
            return
        }
        migrateAccountTable(dbUpdataEvent)
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onLoginEvent(event: AccountParams) {
        if (!ProcessUtils.isMainProcess(AppContext.app)) {
            return
        }
        accountId = event.accountId
        syncPayInfo(event.accountId)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: PageQuery) {
        accountId = null
    }


    /**
     * Starts at 0, so the first sync after launch always passes the throttle.
     */
    private var lastPaySyncTime: Long = 0
    private fun syncPayInfo(accountId: String) {

        // 两次同步之间至少间隔一分钟
        if (System.currentTimeMillis() - lastPaySyncTime > 60 * 1000) {
            // Set before the task runs, so a sync started at time t blocks further syncs until t +
            // 60 s, even if it fails.
            lastPaySyncTime = System.currentTimeMillis()
            ThreadHelper.executeOnNamedThread(
                "sync_pay_info",
                PaySyncTask(accountId)
            )

        }
    }

    private class PaySyncTask(private val accountId: String) : Runnable {
        override fun run() {


            // Any exception from looking up or calling the pay service is logged instead of
            // escaping the worker thread.
            runCatching {
                ServiceRouter.getService(accountId, PayService::class.java).syncUserPayInfo()
            }.onSuccess {
                QtLog.logError("syncUserPayInfo Success,info:$it")

            }.onFailure {
                QtLog.logError("syncUserPayInfo failed,msg:$it")
            }

        }

    }
}
