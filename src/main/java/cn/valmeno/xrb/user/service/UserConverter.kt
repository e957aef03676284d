/*
 * Applies user-related push messages for the account whose id is tag: each handler updates stored
 * account or board data through services looked up lazily by tag, then posts an event on the event
 * bus when something changed. Every handler returns true whatever happens, and the key argument is
 * never read. Server fetches for self info, other users and pay info are handed to ThreadHelper
 * background tasks instead of running inline.
 */
package cn.valmeno.xrb.user.service

import android.os.SystemClock
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.event.BoardFlagEvent
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.user.sdk.PayService
import cn.valmeno.xrb.user.sdk.UserService
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent
import cn.valmeno.xrb.user.sdk.event.NoticeTabNumClearEvent
import im.valmeno.xrb.msg.mo.kanban.UserRecentKanbanUpdateMO
import im.valmeno.xrb.msg.mo.user.NoticeCountMO
import im.valmeno.xrb.msg.mo.user.UserKanbanStarUpdateMO
import im.valmeno.xrb.msg.mo.user.UserPayUpdateMO
import im.valmeno.xrb.msg.mo.user.UserSelfUpdateMO

class UserConverter(val tag: String) {

    private val userService: UserService by lazy {
        ServiceRouter.getService(tag, UserService::class.java)
    }

    private val eventBusService: EventBusService by lazy {
        ServiceRouter.getService(tag, EventBusService::class.java)
    }

    private val boardService: BoardService by lazy {
        ServiceRouter.getService(tag, BoardService::class.java)
    }

    /**
     * 处理看板标星更新
     */
    fun handleKanbanStarUpdate(key: String, mo: UserKanbanStarUpdateMO): Boolean {
        // With no stored account there is nothing to update, yet the message is still reported as
        // handled.
        val myAccountDTO = userService.obtainMyAccountInfo() ?: return true

        // 本地存储的标星状态和接口返回的一样，返回
        val kanbanId = mo.id
        val index = myAccountDTO.starKanbanIds.indexOf(kanbanId)
        // Acts only when stored state differs from mo.star: with the id absent (index -1) and star
        // true, false != true adds it at the front; with the id present and star true, true !=
        // true skips.
        if (index != -1 != mo.star) {
            if (index == -1) {
                myAccountDTO.starKanbanIds.add(0, kanbanId)
            } else {
                myAccountDTO.starKanbanIds.removeAt(index)
            }
            userService.saveMyAccountInfo(myAccountDTO)
            eventBusService.post(BoardStarUpdateEvent(mo.id, mo.star))
        }
        return true
    }

    /**
     * 处理用户信息更新
     */
    fun handleSelfUpdate(key: String, mo: UserSelfUpdateMO): Boolean {
        // A message for tag's own account refreshes self info; any other account id reloads that
        // user from the server.
        if (mo.accountId == tag) {
            ThreadHelper.execute(Runnable {
                userService.obtainSelfInfo()
            })
        } else {
            ThreadHelper.execute(Runnable {
                userService.obtainUserFromServer(mo.accountId)
            })
        }
        return true
    }

    /**
     * 处理通知数变更
     */
    fun handleNoticeCount(key: String, mo: NoticeCountMO): Boolean {
        val myAccountDTO = userService.obtainMyAccountInfo()
        myAccountDTO ?: return true
        // Only a changed gmtNoticeCount is saved and triggers the clear event, so repeated counts
        // do nothing.
        if (myAccountDTO.gmtNoticeCount != mo.gmtNoticeCount) {
            myAccountDTO.gmtNoticeCount = mo.gmtNoticeCount
            userService.saveMyAccountInfo(myAccountDTO)
            // 触发tab数量清空
            eventBusService.post(NoticeTabNumClearEvent())
        }
        return true
    }

    /**
     * 处理看板浏览更新
     */
    fun handleRecentKanbanUpdate(key: String, mo: UserRecentKanbanUpdateMO): Boolean {
        val board = boardService.getBoard(mo.kanbanId)
        if (null != board) {
            // A removal always counts as an update, while an add uses addRecentKanban's result.
            val update: Boolean = if (mo.isAdd) {
                boardService.addRecentKanban(mo.kanbanId, mo.time.toLong())
            } else {
                boardService.removeBoard(mo.kanbanId)
                true
            }
            QtLog.logWarn("handleRecentKanbanMO---->update = " + update + "，kanbanName = " + board.name)
            if (update) {
                eventBusService.post(
                        BoardFlagEvent(board.apply {
                            gmtBrowse = mo.time.toLong()
                        }, mo.isAdd))
            }
        } else {
            // For an unknown board, an add waits 200 ms on a background thread, retries the local
            // lookup, then falls back to findBoard; if the board is still absent nothing is
            // posted.
            if (mo.isAdd) {
                ThreadHelper.execute(Runnable {
                    SystemClock.sleep(200)
                    var curBoard = boardService.getBoard(mo.kanbanId)
                    if (null == curBoard) {
                        curBoard = boardService.findBoard(mo.kanbanId)
                    }
                    if (null != curBoard) {
                        boardService.addRecentKanban(mo.kanbanId, mo.time.toLong())
                        eventBusService.post(
                                BoardFlagEvent(curBoard.apply {
                                    gmtBrowse = mo.time.toLong()
                                }, true))
                    }
                })
            } else {
                boardService.removeBoard(mo.kanbanId)
                // No local board exists, so the removal event carries a new BoardDTO holding only
                // the id.
                eventBusService.post(BoardFlagEvent(BoardDTO().apply { id = mo.kanbanId }, false))
            }
            // Logged for both add and remove, before the delayed add task has finished.
            QtLog.logWarn("handleRecentKanbanMO---->看板不存在")
        }
        return true
    }

    /**
     * 处理套餐信息变更
     */
    fun handlePayUpdate(key: String, mo: UserPayUpdateMO): Boolean {
        // Pay sync runs on a named background thread, and failures are only logged.
        ThreadHelper.executeOnNamedThread("sync_pay_info", Runnable {
            runCatching {
                ServiceRouter.getService(tag, PayService::class.java).syncUserPayInfo()
            }.onSuccess {
                QtLog.logError("syncUserPayInfo Success,info:$it")
            }.onFailure {
                QtLog.logError("syncUserPayInfo failed,msg:$it")
            }
        })
        return true
    }
}
