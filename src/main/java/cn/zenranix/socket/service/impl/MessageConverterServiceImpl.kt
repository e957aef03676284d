/*
 * Turns incoming socket message strings into typed bodies and sends each one, by its cmd, to a
 * converter function supplied by the board, notice or user service; it also queues operations made
 * on this device for upload. handleSocketMessage parses a string, drops ids it has already stored,
 * saves the message and dispatches it. convertAll pages through the server backlog, keeping a
 * cursor in the key-value store and feeding each string to handleSocketMessage. convertBody runs
 * the local dispatch, then records an OperateMessageDO and flushes uploads, all on one background
 * thread. init(Token) must run before any dependency is used, and the converter map fills on
 * register or on the first dispatch.
 */
package cn.zenranix.socket.service.impl

import android.content.Context

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.utils.JsonUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.KanbanConverterService
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService
import cn.valmeno.xrb.notification.sdk.NoticeService
import cn.valmeno.xrb.user.sdk.UserService
import cn.zenranix.socket.sdk.MessageConverterService
import cn.zenranix.socket.sdk.OperateUploadService
import cn.zenranix.socket.service.api.SocketHttpApi
import cn.zenranix.socket.service.dao.OfflineMessageDao
import cn.zenranix.socket.service.dao.SocketMessageDao
import cn.zenranix.socket.service.model.OperateMessageDO
import cn.zenranix.socket.service.model.generateSocketMessageDO

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import im.valmeno.xrb.msg.converter.ConverterManager
import im.valmeno.xrb.msg.mo.AbstractBody

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * Shared by every instance in the process, this holds the last time used in a local id, so ids are
 * strictly increasing.
 */
private val lastLocalTime = AtomicLong()

@Route(path = "/message_service/converter/service/index")
class MessageConverterServiceImpl : MessageConverterService {
    
    // Set by init(Token). Every lazy lookup below reads it on first use, so using one before init
    // throws UninitializedPropertyAccessException.
    private lateinit var serviceToken: String

    // Stores received messages by id, which is how duplicates are detected.
    private val socketMessageDao: SocketMessageDao by lazy {
        ServiceRouter.getService(serviceToken, DBService::class.java).dbManager.run {
            SocketMessageDao(this)
        }
    }

    // Holds local operations that are waiting to be uploaded.
    private val operateMessageDao: OfflineMessageDao by lazy {
        ServiceRouter.getService(serviceToken, DBService::class.java).dbManager.run {
            OfflineMessageDao(this)
        }
    }

    private val kanbanConverterService: KanbanConverterService by lazy {
        ServiceRouter.getService(serviceToken, KanbanConverterService::class.java)
    }

    private val noticeService: NoticeService by lazy {
        ServiceRouter.getService(serviceToken, NoticeService::class.java)
    }

    private val userService: UserService by lazy {
        ServiceRouter.getService(serviceToken, UserService::class.java)
    }

    private val operateUploadService : OperateUploadService by lazy {
        ServiceRouter.getService(serviceToken, OperateUploadService::class.java)
    }

    private val kvService: KVService by lazy {
        ServiceRouter.getService(serviceToken, KVService::class.java)
    }

    private val messageApi: SocketHttpApi by lazy {
        ServiceRouter.getService(
            serviceToken,
            HttpService::class.java
        ).create(SocketHttpApi::class.java)
    }

    // A single thread means local operations run their dispatch and queueing in the order they
    // were submitted.
    private var executorService: ExecutorService = Executors.newSingleThreadExecutor()

    override fun convertAll() {
        // Resumes from the stored cursor, with an empty default when nothing has been stored yet.
        var lastId = kvService.get("lastPrimitiveId", "")
        try {
            while (true) {
                // A missing response body ends the sync quietly.
                val response = messageApi.listUserPrimitive(lastId).execute().body() ?: return
                if (response.code != 0) {
                    // A non-zero code is caught below and ends the sync, and the stored cursor
                    // stays at the last good page.
                    throw APIServerException(response)
                }
                val data = response.data ?: return
                val result: List<String> = data.resultList
                lastId = data.lastId ?: ""
                // The cursor is saved before the page is handled, so a later run starts after this
                // page even if handling stops partway.
                kvService.put("lastPrimitiveId", lastId)
                if (result.isEmpty()) {
                    return
                }
                for (it in result) {
                    handleSocketMessage(it)
                }
                QtLog.logWarn("原语同步,lastId $lastId ")
                // The loop continues with the new lastId while the server reports more pages.
                if (!data.hasMore) {
                    break
                }
            }
        } catch (e: Exception) {
            // Any failure ends the sync, and pages already handled stay handled.
            e.printStackTrace()
        }
    }

    override fun init(token: Token) {
        serviceToken = token.toStringToken()
        // Emptying the map makes the next dispatch call register() again with the new token.
        synchronized(converterMap) { converterMap.clear() }
    }

    // Maps cmd to a converter that takes a service id and a body. Later putAll calls overwrite
    // duplicate keys, so user beats notice, which beats kanban. The Boolean the converter returns
    // is ignored.
    private val converterMap: MutableMap<Int, ((String, AbstractBody) -> Boolean)?> = mutableMapOf()

    override fun register() {
        synchronized(converterMap) {
            converterMap.putAll(kanbanConverterService.registerConverter())
            converterMap.putAll(noticeService.registerConverter())
            converterMap.putAll(userService.registerConverter())
        }
    }

    override fun unRegister() {
        synchronized(converterMap) { converterMap.clear() }
    }

    // Locks on the instance so socket pushes and convertAll are handled one at a time, which keeps
    // the query-then-save duplicate check atomic.
    @Synchronized
    override  fun handleSocketMessage(bodyStr: String) {
        QtLog.logError("socket 消息下发处理，当前线程：${Thread.currentThread().name}")

        // A string that cannot be parsed becomes null and is dropped after it is logged and
        // reported.
        val message = try {
            ConverterManager.convert2Msg<AbstractBody>(bodyStr, null)
        } catch (e: Exception) {
            try { // 尝试解析错误消息
                val errorMsg = ConverterManager.convert2MsgMO(bodyStr)
                QtLog.logError("un supported message , cmd is ${errorMsg.cmd},body is:${errorMsg.body}")
                ServiceRouter.getService(MobileAnalysisService::class.java).reportErrorMessage("un supported message , cmd is ${errorMsg.cmd},body is:${errorMsg.body}")
            } catch ( e1 : Exception) {
                QtLog.logError("message string parse to MessageMO failed , error msg :${e1.localizedMessage}")
            }
            null
        }

        // Dispatches only when the id is new and the save succeeds, so a repeated id is ignored.
        if (message != null && socketMessageDao.querySocketMessage(message.id) == null
            && socketMessageDao.saveSocketMessage(message.generateSocketMessageDO())) {
            val localId = message.localId
            // The service comes from the sender's localId. A null here falls back to serviceToken
            // inside dispatchByCmd.
            val service = extractSegment(localId)
            dispatchByCmd(service, message.cmd, message.body)
        }
    }

    override fun convertBody(cmd: Int, service: String, body: AbstractBody) {
        QtLog.logError("执行本地操作上传，当前线程：${Thread.currentThread().name}")
        // Replaces the executor if it was shut down, so that submit does not reject the task.
        if (executorService.isShutdown) {
            executorService = Executors.newSingleThreadExecutor()
        }
        executorService.submit {
            // 本地处理
            dispatchByCmd(
                serviceToken,
                cmd,
                body
            )

            // 保存 上传队列,上传（请求队列中的消息上传）
            val omdo = OperateMessageDO()
            // Yields "android-<token>-<time>", the shape extractSegment reads back; two writes in one
            // millisecond get two times, or the second would be refused by the queue's unique local id.
            val time = lastLocalTime.updateAndGet { maxOf(it + 1, AppContext.getCurrentTime()) }
            val localId = java.lang.String.format("android-%s-%s", serviceToken, time)
            omdo.localId = localId
            omdo.service = service
            omdo.cmd = cmd
            // The body is stored as JSON, with its type given by cmd.
            omdo.body = JsonUtils.toJson(body)
            operateMessageDao.saveOperateMessage(omdo)

            // 上传
            operateUploadService.flushUploads()
        }
    }

    // Looks up the converter under the lock but invokes it outside the lock. An empty map triggers
    // register() first, and a cmd with no entry is only logged.
    private fun dispatchByCmd(service: String?, cmd: Int, body: AbstractBody) {
        val converter = synchronized(converterMap) {
            if (converterMap.isEmpty()) {
                QtLog.logError("Function map is empty,you need init first.")
                register()
            }
            converterMap[cmd]
        }
        converter?.let {
            QtLog.logError("Converter Function invoke :$it,current thread is ${Thread.currentThread().name}")
            it.invoke(service ?: serviceToken, body)
        } ?: QtLog.logError("can not load the msg function,cmd is $cmd")
    }

    // For example, "android-tok-1700" splits into three parts and returns "tok". A token that
    // contains '-' returns only its first part, and fewer than three parts return null.
    private fun extractSegment(localId: String?): String? {
        localId ?: return null
        val split = localId.split("-")
        return if (split.size > 2) {
            split[1]
        } else null
    }

    // Nothing to set up from the Context.
    override fun init(context: Context) {
    }

}
