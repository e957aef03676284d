/*
 * Routes socket events by name. A "connect" starts a background sync and reports success to the
 * caller's listener, string payloads of "kb/msg" go to the message converter, and most other
 * events are only logged. Services are looked up through ServiceRouter with the token given at
 * construction. The sync converts messages first, then reads boards and cards, posts whether each
 * list is non-empty, and finally syncs pay info and kanban groups before posting a Placeholder
 * event.
 */
package cn.zenranix.socket.service.connect

import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.TokenService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.event.FlagPair
import cn.valmeno.xrb.board.sdk.event.Placeholder
import cn.valmeno.xrb.user.sdk.PayService
import cn.zenranix.socket.sdk.MessageConverterService
import cn.zenranix.socket.service.stub.ServiceStub
import io.socket.engineio.client.EngineIOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class IEmitterListenerImpl(
    private val serviceToken: String,
    private val callback: ResultListener<Boolean>
) : SocketEventHandler {

    /**
     * Resolved on first access, so the lookup happens when an event first needs this service, not
     * when the handler is built.
     */
    private val converterService: MessageConverterService by lazy {
        ServiceRouter.getService(
            serviceToken,
            MessageConverterService::class.java
        )
    }
    private val boardService by lazy {
        ServiceRouter.getService(
            serviceToken,
            BoardService::class.java
        )
    }
    private val eventBusService by lazy {
        ServiceRouter.getService(serviceToken, EventBusService::class.java)
    }

    private val tokenService by lazy {
        ServiceRouter.getService(serviceToken, TokenService::class.java)
    }

    private fun onConnected() {
        syncKanban()
    }

    private fun forwardSocketMessage(method: String, vararg args: Any?) {
        // Only String arguments are forwarded; other payload types are dropped, and the strings
        // are handled one at a time in argument order.
        args.filterIsInstance<String>().forEach {
            QtLog.logError("receive socket message, $it")
            converterService.handleSocketMessage(it)
        }
    }

    private fun syncKanban() {
        GlobalScope.launch(Dispatchers.IO) {
            // 需要首先跑消息转换服务，转换所有的数据
            async(Dispatchers.IO) {
                converterService.convertAll()
            }.await()

            // Each async is awaited at once, so boards are read only after conversion finishes,
            // and cards only after boards.
            val boardList = async(Dispatchers.IO) {
                boardService.getBoards()
            }.await()
            val cardList = async(Dispatchers.IO) {
                boardService.getAllCards()
            }.await()

            // Each flag is true when its list has at least one entry; for example, two boards and
            // no cards posts FlagPair(true, false).
            val boardIsNull = boardList.isNotEmpty()
            val cardIsNull = cardList.isNotEmpty()
            eventBusService.post(FlagPair(boardIsNull, cardIsNull))

            // This child coroutine starts only after FlagPair is posted. A pay sync failure is
            // caught and logged, so kanban groups are still fetched and Placeholder is still
            // posted.
            launch(Dispatchers.IO) {
                kotlin.runCatching {
                    val payInfo =
                        ServiceRouter.getService(serviceToken, PayService::class.java)
                            .syncUserPayInfo()
                    payInfo
                }.onSuccess {
                    QtLog.logError("syncUserPayInfo Success,info:$it")
                }.onFailure {
                    QtLog.logError("syncUserPayInfo failed,msg:$it")
                }

                boardService.getKanbanGroups()
                eventBusService.post(Placeholder())
            }
        }
    }

    override fun onEvent(method: String, vararg args: Any?) {
        when (method) {
            "connect" -> {
                onConnected()
                // The listener is told true only on "connect"; no branch of this method reports
                // false.
                callback.onResult(true)
                QtLog.logError("EVENT_CONNECT")
            }
            "disconnect" -> {
                QtLog.logError("EVENT_DISCONNECT")
                // This lookup is made without the service token, unlike the lazy fields above.
                ServiceRouter.getService(EventBusService::class.java).post(ServiceStub())
            }
            "connect_error" -> {
                QtLog.logError("EVENT_CONNECT_ERROR")
                try {
                    // If args is empty, indexing throws and the catch below only prints the stack
                    // trace.
                    val ob = args[0]
                    if (ob is Exception) {
                        QtLog.logError("EVENT_CONNECT_ERROR:" + ob.message)
                    } else {
                        QtLog.logError("EVENT_CONNECT_ERROR:$ob")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "reconnect" -> QtLog.logError("EVENT_RECONNECT")
            "reconnecting" -> QtLog.logError("EVENT_RECONNECTING")
            "reconnect_attempt" -> QtLog.logError("EVENT_RECONNECT_ATTEMPT")
            "reconnect_error" -> QtLog.logError("EVENT_RECONNECT_ERROR")
            "reconnect_failed" -> QtLog.logError("EVENT_RECONNECT_FAILED")
            "connect_timeout" -> QtLog.logError("EVENT_CONNECT_TIMEOUT")
            "transport" -> QtLog.logError("EVENT_TRANSPORT")
            "error" -> {
                QtLog.logError("EVENT_ERROR")
                try {
                    val ob = args[0]
                    // A payload that is not an EngineIOException fails the cast, so the catch logs
                    // that cast exception's message instead.
                    val e = ob as EngineIOException
                    QtLog.logDebug("Socket 连接失败 ", e.localizedMessage)
                } catch (e: Exception) {
                    e.printStackTrace()
                    QtLog.logDebug("Socket 连接失败 ", e.localizedMessage)
                }
            }
            "close" -> QtLog.logError("EVENT_CLOSE")
            "kb/msg" -> forwardSocketMessage(method, *args)
            else -> {
                //do nothing now
            }
        }
    }


}
