/*
 * Uploads locally queued operation messages to a server one at a time on a single worker thread,
 * and hands out offline IDs that it fetches from the server and stores in the database.
 * flushUploads submits this object as a Runnable, and run drains the message table until it is
 * empty, the network is down or the server returns no body. Each outcome is mapped to -1
 * (success), -3 (retry after backoff) or anything else (drop), and some drop codes also remove the
 * matching board entity locally. The lazily resolved services all depend on serviceToken, so
 * init(Token) must run before any other call.
 */
package cn.zenranix.socket.service.impl

import android.content.Context
import android.os.SystemClock
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.network.NetworkUtils
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService
import cn.zenranix.socket.sdk.OperateUploadService
import cn.zenranix.socket.service.api.SocketHttpApi
import cn.zenranix.socket.service.dao.OfflineMessageDao
import cn.zenranix.socket.service.model.OfflineIdDO
import cn.zenranix.socket.service.model.OperateMessageDO
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token
import com.google.gson.JsonParser
import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.TheJsonUtil
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.SocketActionQ
import im.valmeno.xrb.http.SocketActionR
import im.valmeno.xrb.http.SocketServerIdR
import im.valmeno.xrb.msg.converter.ConverterManager
import im.valmeno.xrb.msg.mo.AbstractBody
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.pow
import retrofit2.Response

@Route(path = "/message_service/operateUpload/service/index")
internal class OperateUploadServiceImpl : OperateUploadService, Runnable {

    /**
     * Read by every lazy service below, so touching any of them before init(Token) throws an
     * uninitialized-property exception.
     */
    private lateinit var serviceToken: String

    /**
     * Consecutive retry count, shared across iterations of run; it drives computeBackoff and is
     * reset to 0 on every success or drop.
     */
    @Volatile
    private var retryCount = 0

    private val messageApi: SocketHttpApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(
            SocketHttpApi::class.java)
    }

    private val operateMessageDao: OfflineMessageDao by lazy {
        OfflineMessageDao(
            ServiceRouter.getService(serviceToken, DBService::class.java).dbManager)
    }

    private val boardService: BoardService by lazy {
        ServiceRouter.getService(serviceToken, BoardService::class.java)
    }

    private val reset = AtomicBoolean(false)

    /**
     * Replaced with a fresh single-thread executor by flushUploads when a shutdown has happened,
     * so uploads can be restarted later.
     */
    private var executorService: ExecutorService = Executors.newSingleThreadExecutor()


    override fun init(context: Context) {}

    override fun init(token: Token) {
        this.serviceToken = token.toStringToken()
    }

    override fun shutdown() {
        if (!executorService.isShutdown) {
            // shutdownNow interrupts the worker, but run never checks interruption, so an active
            // pass ends only at one of its break conditions.
            executorService.shutdownNow()
        }
    }

    /**
     * Pops one stored offline ID, deleting it so it is handed out once. If none are stored, it
     * fetches more synchronously on the caller's thread (possibly sleeping several seconds) and
     * tries once more; it returns null if that also yields nothing.
     */
    public override fun getUploadStatus() : String? {
        return operateMessageDao.queryOfflineId()?.let {
            operateMessageDao.deleteOfflineId(it)
            it.id
        } ?: run {
            retryUploads()
            operateMessageDao.queryOfflineId()?.let {
                operateMessageDao.deleteOfflineId(it)
                it.id
            }
        }
    }

    public override fun flushUploads() {
        if (executorService.isShutdown) {
            executorService = Executors.newSingleThreadExecutor()
        }
        // Because the executor has one thread, repeated flushes queue extra passes that run in
        // order; a later pass just finds an empty table and stops.
        executorService.submit(this)
    }

    /**
     * Fetches a batch of offline IDs from the server and stores each one with the current time.
     */
    override fun retryUploads() {
        var retry = 0
        var attempts = 0
        // More than 20 stored IDs means there is enough stock, so no request is made.
        if (operateMessageDao.countOfflineIds() > 20) {
            return
        }
        do {
            try {
                val deviceId = AppContext.getDeviceIdentity(AppContext.app).deviceId
                val call = messageApi.getSocketServerId(deviceId, 100)
                val response: Response<BaseRes<SocketServerIdR>> = call.execute()
                val baseRes = response.body()
                // A body with a nonzero code is retried without a report; only a missing body is
                // sent to analytics with the error-body text.
                if (baseRes == null || baseRes.code != 0) {
                    if (baseRes == null) {
                        var msg = "getOfflineIdFromServer BaseRes is null."
                        val body = response.errorBody()
                        if (body != null) {
                            val bytes = body.bytes()
                            msg += "Detail msg is ${String(bytes)}"
                        }
                        ServiceRouter.getService(MobileAnalysisService::class.java)
                            .reportErrorMessage(msg)
                    }
                    retry = 1
                    SystemClock.sleep(5000)
                } else {
                    // A null data field counts as success: nothing is saved and the loop ends.
                    baseRes.data?.let { data ->
                        val collect = data.list.map {
                            OfflineIdDO().also { omdo ->
                                omdo.id = it
                                omdo.time = System.currentTimeMillis()
                            }
                        }.toList()
                        operateMessageDao.saveOfflineIds(collect)
                    }
                    retry = 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
                retry = 1
                SystemClock.sleep(5000)
            }

        } while (retry == 1 && attempts++ < 5)
    }

    /**
     * Worker loop: uploads the oldest pending message per iteration and deletes it once the
     * outcome is known.
     */
    override fun run() {
        QtLog.logWarn("------------------> Start Uploading Action <-----------------------")
        do {
            QtLog.logWarn("Step 1 Start uploading in a loop,Runnable is ${this.hashCode()}")
            if (!NetworkUtils.isNetworkAvailable()) {
                QtLog.logWarn("Step 2 Network Unavailable ")
                break
            }
            // Declared outside the try so the catch branch and the result handling can still see
            // the message; it stays null if the query itself throws.
            var msg: OperateMessageDO? = null
            val result = try {
                //查询当前待上传的行为数据
                val operateMessageDO = operateMessageDao.queryOperateMessage()
                if (operateMessageDO == null) {
                    //没有需要上传的数据
                    QtLog.logWarn("Step 3 No uploading required ")
                    // An empty table is the normal way a pass finishes.
                    break
                }
                msg = operateMessageDO
                //上传
                val q = SocketActionQ(operateMessageDO.localId,
                    operateMessageDO.service,
                    operateMessageDO.cmd,
                    operateMessageDO.body, null, null)
                // Decoded only for the log line below. A decoding exception is thrown before the
                // post, so it goes through the catch branch's error-code mapping.
                val absBody = parseMessageBody<AbstractBody>(operateMessageDO.cmd,
                    operateMessageDO.body)
                QtLog.logError("消息体：${absBody}")
                val call = messageApi.postSocketAction(q)
                val response: Response<BaseRes<SocketActionR>> = call.execute()
                val baseRes = response.body()
                // A non-null body yields the result code: -1 on success, otherwise whatever
                // handleErrorCode maps the server code to.
                if (baseRes != null) {
                    if (!isSuccess(baseRes)) {
                        //发送失败需要进行判断失败的类型
                        handleErrorCode(baseRes.code, operateMessageDO)
                    } else {
                        //上传成功
                        -1
                    }
                } else {
                    var errorMsg = "UploadOperateAction BaseRes is null."
                    val body = response.errorBody()
                    if (body != null) {
                        val bytes = body.bytes()
                        errorMsg += "Detail msg is ${String(bytes)}"
                    }
                    ServiceRouter.getService(MobileAnalysisService::class.java)
                        .reportErrorMessage(errorMsg)
                    QtLog.logError("Step 4 BaseRes is null ,$errorMsg")
                    // With no body the outcome is unknown, so the message is left in the table and
                    // the pass ends; the next flush will send it again.
                    break
                }
            } catch (e: Exception) {
                //出现异常无法得知上传结果
                val errorCode =
                    ServiceRouter.getService(ErrorCodeService::class.java).getErrorCode(e)
                ServiceRouter.getService(MobileAnalysisService::class.java).reportException(
                    DataException("UploadOperateAction Occur Exception", e))
                QtLog.logError("Step 5 上传操作失败 Exception ，errorCode:$errorCode,errorMsg:${e.localizedMessage},MessageDO =${msg?.toString() ?: ""} ")
                // The error code from ErrorCodeService picks retry or drop. When msg is null, the
                // deletes below do nothing.
                handleErrorCode(errorCode, msg)
            }
            when (result) {
                -1 -> {
                    //表示上传成功
                    //删除数据库对应的信息
                    deleteOperateMessage(msg)
                    retryCount = 0
                    QtLog.logWarn("Step 6 上传成功------>${msg?.body}")
                }
                -3 -> {
                    //上传失败需要进行重试
                    if (retryCount > 8) {
                        //直接删除
                        deleteOperateMessage2(msg)
                        retryCount = 0
                        QtLog.logWarn("Step 7 重试达到上限------>${msg?.body}")
                    } else {
                        retryCount++
                        val compute = computeBackoff(retryCount)
                        SystemClock.sleep(compute)
                        QtLog.logWarn("Step 8 等待重试------>${msg?.body}")
                    }
                }
                else -> {
                    //出现无法修复的错误，丢弃这个行为数据
                    QtLog.logWarn("Step 9 失败跳过------>${msg?.body}")
                    deleteOperateMessage2(msg)
                    retryCount = 0
                }
            }
        } while (true)
    }

    private fun deleteOperateMessage(omdo: OperateMessageDO?) {
        omdo?.let {
            operateMessageDao.deleteOperateMessage(it.localId)
        }
    }

    private fun deleteOperateMessage2(omdo: OperateMessageDO?) {
        omdo?.let {
            operateMessageDao.deleteOperateMessage(it.localId)
        }
    }

    /**
     * Accepts both 0 and 200 as success codes from the server.
     */
    private fun isSuccess(baseRes: BaseRes<*>): Boolean {
        return baseRes.code == 0 || baseRes.code == 200
    }

    /**
     * 返回-3表示重试，-2表示丢弃
     */
    private fun handleErrorCode(errorCode: Int, omdo: OperateMessageDO?) = when {
        // Server codes 30001–39999 and the local I/O code 99999 are treated as temporary. Every
        // other code leads to a drop, and a few codes first undo the matching local board change.
        errorCode in 30001..39999 ||
                errorCode == ioErrorCode -> {
            -3
        }
        else -> {
            when (errorCode) {
                20301 -> {
                    deleteKanban(omdo?.body)
                }
                20302 -> {
                    deleteCard(omdo?.body)
                }
                20303 -> {
                    deleteListInfo(omdo?.body)
                }
                20304 -> {
                    deleteTodoItem(omdo?.body)
                }
                20305 -> {
                    deleteTodoSubItem(omdo?.body)
                }
                // 20306 gets the same whole-kanban cleanup as 20301.
                20306 -> {
                    deleteKanban(omdo?.body)
                }
                ErrorCode.KANBAN_LABEL_IS_ALREADY_EXIST.code -> {
                    //看板标签，已存在，则需要删除本地操作
                    deleteKanbanLabel(omdo?.body)
                }
                else -> {
                }
            }
            -2
        }
    }

    /**
     * 删除kanban label
     */
    private fun deleteKanbanLabel(body: String?) {
        // Needs both a kanban ID (the kanbanId key, falling back to id) and a labelId; if either
        // is missing or empty it does nothing. Parse errors are logged, not thrown, so the drop in
        // handleErrorCode still happens.
        body?.let {
            try {
                val jsonElement = JsonParser().parse(it)
                val asJsonObject = jsonElement.asJsonObject
                val kanbanId = asJsonObject.get("kanbanId")?.asString
                    ?: asJsonObject.get("id")?.asString
                val labelId = asJsonObject.get("labelId")?.asString
                if (kanbanId.isNullOrEmpty() || labelId.isNullOrEmpty()) {
                    return@let
                }
                boardService.removeKanbanLabel(kanbanId, labelId)
            } catch (e: Exception) {
                QtLog.logError("删除看板信息 error:${e.localizedMessage}")
            }

        }
    }

    private fun deleteCard(body: String?) {
        body?.let {
            try {
                val jsonElement = JsonParser().parse(it)
                val asJsonObject = jsonElement.asJsonObject
                val cardId = asJsonObject.get("cardId")?.asString
                    ?: asJsonObject.get("id")?.asString
                if (!cardId.isNullOrEmpty()) {
                    QtLog.logError("删除卡片信息:id${cardId}")
                    // The card is removed only if the board service still returns it.
                    boardService.getCard(cardId)?.let {
                        boardService.removeCard(cardId)
                    }
                }
            } catch (e: Exception) {
                QtLog.logError("删除卡片信息 error:${e.localizedMessage}")
            }
        }
    }

    private fun deleteListInfo(body: String?) {
        body?.let {
            try {
                val jsonElement = JsonParser().parse(it)
                val asJsonObject = jsonElement.asJsonObject
                val id = asJsonObject.get("aisleId")?.asString
                    ?: asJsonObject.get("id")?.asString
                if (!id.isNullOrEmpty()) {
                    QtLog.logError("删除列表信息:id${id}")
                    // The aisle ID comes from the aisleId key, falling back to id, and the aisle
                    // is removed only if it still exists locally.
                    boardService.getAisle(id)?.let {
                        boardService.removeAisle(id)
                    }
                }
            } catch (e: Exception) {
                QtLog.logError("删除列表信息 error:${e.localizedMessage}")
            }
        }
    }

    private fun deleteTodoSubItem(body: String?) {
        body?.let {
            try {
                val jsonElement = JsonParser().parse(it)
                val asJsonObject = jsonElement.asJsonObject
                val cardId = asJsonObject.get("cardId")?.asString
                val todoId = asJsonObject.get("todoId")?.asString
                val id = asJsonObject.get("id")?.asString
                if (!cardId.isNullOrEmpty() && !todoId.isNullOrEmpty() && !id.isNullOrEmpty()) {
                    QtLog.logError("删除清单子项信息:id${id}")
                    boardService.removeSubTodo(cardId, todoId, id)
                }
            } catch (e: Exception) {
                QtLog.logError("删除清单子项信息 error:${e.localizedMessage}")
            }
        }
    }

    private fun deleteTodoItem(body: String?) {
        body?.let {
            try {
                val jsonElement = JsonParser().parse(it)
                val asJsonObject = jsonElement.asJsonObject
                val cardId = asJsonObject.get("cardId")?.asString
                val id = asJsonObject.get("todoId")?.asString
                    ?: asJsonObject.get("id")?.asString
                if (!cardId.isNullOrEmpty() && !id.isNullOrEmpty()) {
                    QtLog.logError("删除清单项信息:id${id}")
                    boardService.removeTodo(cardId, id)
                }
            } catch (e: Exception) {
                QtLog.logError("删除清单项信息 error:${e.localizedMessage}")
            }
        }
    }

    private fun deleteKanban(body: String?) {
        body?.let {
            try {
                val jsonElement = JsonParser().parse(it)
                val asJsonObject = jsonElement.asJsonObject
                val id = asJsonObject.get("kanbanId")?.asString
                    ?: asJsonObject.get("id")?.asString
                if (!id.isNullOrEmpty()) {
                    QtLog.logError("删除看板信息:id${id}")
                    // Clears the whole board for that kanban ID, not a single item.
                    boardService.clearBoard(id)
                }
            } catch (e: Exception) {
                QtLog.logError("删除看板信息 error:${e.localizedMessage}")
            }
        }
    }

    private fun computeBackoff(count: Int): Long {
        // Returns 2^count × 100 ms. For count 3: 2^3 = 8, so 800 ms.
        return 2.toDouble().pow(count.toDouble()).toLong() * 100L
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : AbstractBody> parseMessageBody(cmd: Int, body: String): T? {
        val messageObject = TheJsonUtil.decode(ConverterManager.kSerializer(cmd), body)
        // An unchecked cast, with no type check on this line; a null decode result passes through
        // as null.
        return messageObject as T?
    }

    companion object {
        /**
         * Mapped to retry (-3) in handleErrorCode alongside the 3xxxx range.
         */
        private const val ioErrorCode = 99999
    }

}
