/*
 * Keeps one upload task per AttachmentDTO key in a ChangeMap and turns upload events received from
 * the event bus into AttachmentLocator posts. init(Token) must run before anything else, because
 * it sets serviceToken, which both the lazy eventBus and every UploadTask need. It also registers
 * this object's subscribers. Each task removes its own entry when it succeeds or fails, so the
 * same attachment can be started again later. The codes posted are 2 for progress, 1 for success
 * and 0 for failure.
 */
package cn.valmeno.xrb.board.service.impl

import android.content.Context

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.event.AttachmentLocator
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.service.FileService
import cn.valmeno.xrb.file.service.ChangeMap
import cn.valmeno.xrb.file.service.model.ErrorInfo
import cn.valmeno.xrb.file.service.model.KeyValuePair
import cn.valmeno.xrb.file.service.model.MessageHolder
import cn.valmeno.xrb.file.service.model.TargetPath
import cn.valmeno.xrb.file.service.model.UploadProgressEvent
import cn.valmeno.xrb.file.service.task.FileUploadK

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/board_service/fileUpload/service/index")
class FileServiceImpl : FileService {
    private lateinit var serviceToken: String
    /**
     * Entries leave the map only through removeTask.
     */
    private val tasks = ChangeMap<Any, FileUploadK?>()

    /**
     * Resolved on first use, which init(Token) triggers by registering, after serviceToken has
     * been assigned.
     */
    private val eventBus: EventBus by lazy {
        ServiceRouter.getService(serviceToken, EventBusService::class.java).eventBus
    }

    override fun init(context: Context) {

    }

    override fun downloadAttachment(attachmentDTO: AttachmentDTO) {
        var fileUpload: FileUploadK?
        synchronized(tasks) {
            // Doing the lookup and the insert under the tasks lock means two concurrent calls for
            // the same attachment start only one task.
            fileUpload = tasks[attachmentDTO]
            if (fileUpload == null) {
                fileUpload = UploadTask(serviceToken, attachmentDTO)
                var type = attachmentDTO.type
                val name = attachmentDTO.name
                // The last dot splits the name, so "a.tar.gz" gives "gz"; a name with no dot keeps
                // attachmentDTO.type.
                val suffixOffset = name.lastIndexOf(".")
                if (suffixOffset != -1) {
                    type = name.substring(suffixOffset + 1)
                }
                fileUpload?.apply {
                    setFilePath(attachmentDTO.path)
                    setContentType(type)
                    setKanbanId(attachmentDTO.boardId)
                    setCardId(attachmentDTO.cardId)
                }
                // The entry is stored before executeAsync, so that the task's own removeTask call
                // on success or error can find it.
                tasks[attachmentDTO] = fileUpload
                fileUpload?.executeAsync()
            }
        }
    }

    /**
     * Builds and starts the same upload as downloadAttachment, but only when no entry is held for
     * this attachment; an existing entry is left untouched.
     */
    override fun deleteAttachment(attachmentDTO: AttachmentDTO) {
        if (!tasks.containsKey(attachmentDTO)) {
            val fileUpload = UploadTask(serviceToken, attachmentDTO)
            var type = attachmentDTO.type
            val name = attachmentDTO.name
            val suffixOffset = name.lastIndexOf(".")
            if (suffixOffset != -1) {
                type = name.substring(suffixOffset + 1)
            }
            fileUpload.apply {
                setFilePath(attachmentDTO.path)
                setContentType(type)
                setKanbanId(attachmentDTO.boardId)
                setCardId(attachmentDTO.cardId)
            }
            tasks[attachmentDTO] = fileUpload
            fileUpload.executeAsync()
        }
    }

    /**
     * Cancels a held task but leaves its entry in the map; the result is false on every path.
     */
    override fun isAttachmentCached(attachmentDTO: AttachmentDTO): Boolean {
        if (tasks.containsKey(attachmentDTO)) {
            val fileUploadK = tasks[attachmentDTO]
            fileUploadK?.cancel()
            return false
        }
        return false
    }

    /**
     * Returns true only when the map held a non-null task for this key.
     */
    fun removeTask(attachmentDTO: AttachmentDTO): Boolean {
        val remove = tasks.remove(attachmentDTO)
        remove?.let {
            QtLog.logWarn("cancel message:$attachmentDTO")
            return true
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadFileCancel(pair: TargetPath) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadFileProgress(event: UploadProgressEvent) {
        // Multiplying by 1.0 makes the division floating point, so loaded 512 of total 2048 gives
        // 0.25 * 100 = 25.
        val pro = (event.loaded * 1.0 / event.total * 100).toInt()
        val locator = AttachmentLocator(2, event.tag, size = pro)
        QtLog.logDebug("文件上传进度：$pro")
        eventBus.post(locator)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadFileSuccess(pair: KeyValuePair) {
        // The success code 1 carries the pair's value first and its key second.
        eventBus.post(AttachmentLocator(1, pair.value, pair.key))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadFileStart(pair: MessageHolder) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadFileFail(fail: ErrorInfo) {
        eventBus.post(AttachmentLocator(0, fail.message))
    }

    /**
     * An inner class so that callbacks can reach removeTask on the owning service.
     */
    private inner class UploadTask(token: String, private var attachmentDTO: AttachmentDTO) :
        FileUploadK(token) {

        override fun notifySuccess() {
            super.notifySuccess()
            removeTask(attachmentDTO)
        }

        /**
         * Returns attachmentId, not the path passed to setFilePath.
         */
        override fun getFilePath(): String {
            return attachmentDTO.attachmentId
        }

        /**
         * The parent's error handling runs before the entry is dropped, just as in notifySuccess.
         */
        override fun onError(ex: Exception) {
            super.onError(ex)
            removeTask(attachmentDTO)
        }
    }

    /**
     * serviceToken must be assigned before eventBus is first touched, because the lazy lookup
     * reads it.
     */
    override fun init(token: Token) {
        serviceToken = token.toStringToken()
        eventBus.register(this)
        tasks.setListener(EmptyChangeListener)
    }
}
