/*
 * Reacts to event-bus events for the board module: database-upgrade events, login, logout and
 * network changes. A login (AccountParams) records currentUserId and, on two named background
 * threads, fetches the per-account connect, message-converter and upload services. A logout (a
 * PageQuery whose title matches that user) tears those services down. Every other handler returns
 * early until a login has set currentUserId, so database-upgrade handling also needs a prior
 * login. Upgrade handling adds columns or copies rows for each threshold the event code is below,
 * and any network state other than UNAVAILABLE flushes pending uploads.
 */
package cn.valmeno.xrb.board.service

import cn.valmeno.xrb.base.sdk.entity.AccountParams
import cn.valmeno.xrb.base.sdk.entity.PageQuery
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.bean.CodedValue
import cn.valmeno.xrb.base.service.bean.NetworkStateHolder
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.network.NetworkState
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.ProcessUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.service.model.toAttachmentDO2
import cn.valmeno.xrb.board.service.model.toCardToDoDO2
import cn.valmeno.xrb.board.service.model.db.AttachmentDO
import cn.valmeno.xrb.board.service.model.db.AttachmentDO2
import cn.valmeno.xrb.board.service.model.db.BoardDO
import cn.valmeno.xrb.board.service.model.db.BoardMemberDO
import cn.valmeno.xrb.board.service.model.db.CardDO
import cn.valmeno.xrb.board.service.model.db.CardToDoDO
import cn.valmeno.xrb.board.service.model.db.CardToDoDO2
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService
import cn.zenranix.socket.sdk.ConnectService
import cn.zenranix.socket.sdk.MessageConverterService
import cn.zenranix.socket.sdk.OperateUploadService
import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.ex.DbException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BoardConnectSubscriber {

    /**
     * Set only by onLoginEvent. It is what onDBUpdate, onLogoutEvent and onNetWorkChange check
     * before doing anything.
     */
    private var currentUserId: String? = null
    /**
     * These three fields are assigned inside the background tasks started by onLoginEvent, so they
     * stay null until those tasks run. A logout before then skips their teardown through the safe
     * calls.
     */
    private var connectService: ConnectService? = null
    private var operateUploadService: OperateUploadService? = null
    private var messageConverterService: MessageConverterService? = null

    /**
     * POSTING runs this on the poster's thread, so all column additions finish before post
     * returns. The event value must be a DbManager, because each upgrade helper casts it with as.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onDBUpdate(dbUpdataEvent: CodedValue<*>) {
        if (currentUserId.isNullOrEmpty()) return
        // 重置看板同步时间
        if (dbUpdataEvent.code < 10308) {
            // Writes "0" to the account-scoped KVService, using the same threshold as the role
            // column in upgradeBoardMemberTable.
            currentUserId?.let {
                ServiceRouter.getService(it, KVService::class.java).put("gmtSyncBoard", "0")
            }
        }
        // Each helper checks its own thresholds, and a failing step is only logged, so later steps
        // still run. Example: code 10310 skips everything up to 10308 and runs doc_token (10312),
        // protection (10316), repeat_method (10317) and the two CardToDoDO2 columns (10319).
        upgradeCardTable(dbUpdataEvent)
        upgradeBoardTable(dbUpdataEvent)
        upgradeBoardMemberTable(dbUpdataEvent)
        upgradeCardToDoTable(dbUpdataEvent)
    }

    // 清单表新增部分字段
    private fun upgradeCardToDoTable(dbUpdataEvent: CodedValue<*>) {
        val dbManager: DbManager = dbUpdataEvent.value as DbManager
        if (dbUpdataEvent.code < 10319) {
            // Both columns share one try, so if adding members throws, gmt_deadlines is not
            // attempted.
            try {
                dbManager.addColumn(CardToDoDO2::class.java, "members")
                dbManager.addColumn(CardToDoDO2::class.java, "gmt_deadlines")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onLoginEvent(event: AccountParams) {
        // ASYNC runs this on the event bus's background pool. It is ignored outside the main
        // process and when the account id is empty.
        if (!ProcessUtils.isMainProcess(AppContext.app)) return
        if (event.accountId.isEmpty()) return
        currentUserId = event.accountId
        // Nothing here orders this task against the sync_info task, so connection setup and the
        // upload flush may run in either order.
        ThreadHelper.executeOnNamedThread("connect") {
            ServiceRouter.getService(MobileAnalysisService::class.java)
                    .setUserId(event.accountId)
            connectService = ServiceRouter.getService(event.accountId, ConnectService::class.java)
            connectService?.isConnected()
            messageConverterService = ServiceRouter.getService(
                event.accountId,
                MessageConverterService::class.java
            )
            // register is called before convertAll, and onLogoutEvent undoes it with unRegister.
            messageConverterService?.register()
            messageConverterService?.convertAll()
        }
        ThreadHelper.executeOnNamedThread("sync_info") {
            operateUploadService =
                ServiceRouter.getService(event.accountId, OperateUploadService::class.java)
            operateUploadService?.flushUploads()
        }

    }

    /**
     * Priority 9999 makes EventBus deliver this before lower-priority subscribers in the same
     * thread mode.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 9999)
    fun onLogoutEvent(event: PageQuery) {
        if (currentUserId.isNullOrEmpty()) return
        val userId = event.title
        // The event title is compared with currentUserId. A null or different id leaves all
        // services running.
        if (userId != null && userId == currentUserId) {
            ServiceRouter.getService(MobileAnalysisService::class.java).clearUserId(userId)
            connectService?.onDestroy()
            messageConverterService?.unRegister()
            operateUploadService?.shutdown()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetWorkChange(event: NetworkStateHolder) {
        if (currentUserId.isNullOrEmpty()) return
        // Any state except UNAVAILABLE triggers the flush. The service is looked up by account
        // again instead of using the cached field.
        if (event.state == NetworkState.UNAVAILABLE) return
        currentUserId?.let {
            ServiceRouter.getService(it, OperateUploadService::class.java).flushUploads()
        }

    }


    private fun upgradeBoardTable(dbUpdataEvent: CodedValue<*>) {
        val dbManager: DbManager = dbUpdataEvent.value as DbManager

        // The two columns are independent. A code below 10060 attempts both, and a code from 10060
        // up to 10315 attempts only protection.
        if (dbUpdataEvent.code < 10060) {
            try {
                dbManager.addColumn(BoardDO::class.java, "blockade")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }
        }

        if (dbUpdataEvent.code < 10316) {
            try {
                dbManager.addColumn(BoardDO::class.java, "protection")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }
        }
    }

    private fun upgradeCardTable(dbUpdataEvent: CodedValue<*>) {
        val dbManager: DbManager = dbUpdataEvent.value as DbManager

        // 添加'封面'字段
        if (dbUpdataEvent.code < 10020) {
            try {
                dbManager.addColumn(CardDO::class.java, "cover_id")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }
        }

        // Instead of adding a column, this copies every AttachmentDO row into AttachmentDO2 form
        // and saves it, then does the same from CardToDoDO to CardToDoDO2. The old rows are not
        // removed here. A null findAll skips the save, and each copy has its own try, so one
        // failing does not skip the other.
        if (dbUpdataEvent.code < 10040) {
            try {
                val attachmentDOs = dbManager.findAll(AttachmentDO::class.java)
                if (attachmentDOs != null) {
                    dbManager.save(attachmentDOs.asSequence().map { it.toAttachmentDO2() }.toList())
                }
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("附件表 添加字段异常：" + e.localizedMessage)
            }

            try {
                val cardToDoDOs = dbManager.findAll(CardToDoDO::class.java)
                if (cardToDoDOs != null) {
                    dbManager.save(cardToDoDOs.asSequence().map { it.toCardToDoDO2() }.toList())
                }
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("清单表 添加字段异常：" + e.localizedMessage)
            }
        }

        // 添加'comment_count'字段
        if (dbUpdataEvent.code < 10104) {
            try {
                dbManager.addColumn(CardDO::class.java, "comment_count")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }
        }
        if (dbUpdataEvent.code < 10302) {
            try {
                dbManager.addColumn(CardDO::class.java, "remind_minutes")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }
        }

        // Alters AttachmentDO2, the table that the branch below 10040 fills, not CardDO.
        if (dbUpdataEvent.code < 10312) {
            try {
                dbManager.addColumn(AttachmentDO2::class.java, "doc_token")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }
        }

        if (dbUpdataEvent.code < 10317) {
            try {
                dbManager.addColumn(CardDO::class.java, "repeat_method")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }
        }

    }


    /**
     * Adds role to BoardMemberDO below the same 10308 threshold that resets gmtSyncBoard in
     * onDBUpdate.
     */
    private fun upgradeBoardMemberTable(dbUpdataEvent: CodedValue<*>) {
        val dbManager: DbManager = dbUpdataEvent.value as DbManager

        //添加role字段
        if (dbUpdataEvent.code < 10308) {
            try {
                dbManager.addColumn(BoardMemberDO::class.java, "role")
            } catch (e: DbException) {
                e.printStackTrace()
                QtLog.logError("添加字段异常：" + e.localizedMessage)
            }
        }
    }


}
