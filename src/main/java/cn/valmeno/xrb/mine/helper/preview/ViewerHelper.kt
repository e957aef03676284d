/*
 * Shows a list of board-card attachments in a full-screen image viewer and handles a long-press
 * action sheet for the shown image: save to album, remove cover, rename, or delete. openViewer
 * builds the viewer from the attachment list, and the lazily created controller sends long presses
 * back to onLongClick. Each action runs on one main-thread coroutine scope, and blocking calls are
 * moved to Dispatchers.Default. Results come back through LiveData that is observed on the
 * activity's lifecycle. The host must forward onActivityResult so a save can be retried after the
 * permission settings screen, and must call cancel to stop pending work.
 */
package cn.valmeno.xrb.mine.helper.preview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.utils.FileTypeUtils
import cn.valmeno.xrb.base.ui.helper.preview.CustomController
import cn.valmeno.xrb.base.ui.helper.preview.PreviewOverlay
import cn.valmeno.xrb.base.ui.helper.preview.PreviewTransformer
import cn.valmeno.xrb.board.ui.widget.bottom.InputEditTextBottomView
import cn.valmeno.xrb.base.ui.widget.dialog.ListBottomSheetBuilder
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.base.ui.widget.dialog.data.ListItemData
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.zenranix.socket.sdk.MessageConverterService
import com.bumptech.glide.Glide
import com.github.iielse.imageviewer.ImageViewerBuilder
import com.github.iielse.imageviewer.core.Photo
import im.valmeno.album.R
import im.valmeno.permission.QTPermission
import im.valmeno.xrb.http.kanban.model.Cover
import im.valmeno.xrb.msg.kanbanService
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardCoverUpdateMO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owned by one FragmentActivity. Services are looked up by serviceToken on first use, not at
 * construction.
 */
class ViewerHelper(
    val context: FragmentActivity,
    val serviceToken: String
) {
    private val converterService: MessageConverterService by lazy {
        ServiceRouter.getService(serviceToken,MessageConverterService::class.java)
    }

    private val boardStatisticsService: BoardStatisticsService by lazy {
        ServiceRouter.getService(serviceToken,BoardStatisticsService::class.java)
    }

    /**
     * Lazy, so the controller exists only once openViewer first attaches it. Its long-press
     * callback is bound to onLongClick.
     */
    private val controller: CustomController by lazy {
        PreviewLongClickController(context, ::onLongClick)
    }
    /**
     * SupervisorJob lets one failed child coroutine end without cancelling the others. cancel()
     * stops every pending launch, including the delayed dialogs.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Kept so onActivityResult can retry the save after the user returns from permission settings.
     */
    private var pendingPath: String? = null
    private var pendingName: String? = null

    fun cancel() = job.cancel()


    fun openViewer(
        fragmentManager: FragmentManager,
        images: List<AttachmentDTO>,
        startOffset: Int
    ): ImageViewerBuilder {
        // The viewer's start id is the hash of the chosen attachment's id. An out-of-range
        // startOffset throws before any viewer is built; for example, 3 images with startOffset 2
        // starts on the third one.
        val id = images[startOffset].attachmentId.hashCode().toLong()
        val p = createPhotoProvider(images)
        val o = PreviewOverlay()
        val t = PreviewTransformer()
        val v = ImageViewerBuilder(context, fragmentManager, o, p, t, id)
        controller.attach(v)
        return v
    }

    private fun createPhotoProvider(list: List<AttachmentDTO>) = PhotoProvider(list)

    /**
     * Photos that are not PhotoAttachment, or have no DTO, are ignored. The save action prefers
     * the local path and falls back to the url.
     */
    private fun onLongClick(photo: Photo) {
        val photoAttachment = photo as? PhotoAttachment ?: return
        val dto = photoAttachment.attachmentDTO ?: return
        showCoverActionsDialog(context, { requestPermission(dto.path ?: dto.url, dto.name) }, { removeCover(dto.boardId, dto.cardId) }, { showInputPopup(dto) }, { deleteCover(dto) })
    }

    @Suppress("DEPRECATION")
    private fun saveImageToPhoto(path: String, name: String) {
        // Each call makes its own holder and adds new observers on the activity, so repeated saves
        // stack observers that end with the activity's lifecycle.
        val da = MutableDataListing<String>()
        scope.launch {
            da.state.postValue(State.LOADING)
            // Glide's submit().get() blocks until the file is ready, so it runs off the main
            // thread. postValue is required here for the same reason.
            withContext(Dispatchers.Default) {
                // Any failure from the download or the album write, including the DataExceptions
                // thrown for a missing file or path, ends up in the result instead of crashing the
                // coroutine.
                val result = runCatching {
                    val op = Glide.with(context).asFile().load(path).submit().get()
                        ?: throw DataException("file is null.")
                    val picPath: String =
                        if (op.path.isNullOrEmpty()) throw DataException("file path is null or empty.")
                        else op.path!!
                    FileTypeUtils.saveImageToAlbum(context, picPath, name)
                        ?: throw DataException("file is null.")
                }

                result.onSuccess {
                    da.state.postValue(State.LOADED)
                    da.data.postValue(it)
                }

                result.exceptionOrNull()?.let {
                    da.state.postValue(State.error(it))
                }
            }
        }
        // The observers are added after launch, but LiveData still hands them the latest value
        // when they become active, so no result is lost to the ordering.
        da.state.observe(context) {
            // 处理错误状态
            if (it.isError) {
                showToast("保存失败")
            }
        }
        da.data.observe(context) {
            showMessage("已保存至 $it")
        }
    }

    private fun requestPermission(path: String?, name: String) {
        // A null or empty path ends here without asking for permission or changing the pending
        // values.
        if (path.isNullOrEmpty()) return
        pendingPath = path
        pendingName = name
        QTPermission.with(context)
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onGranted {
                saveImageToPhoto(path, name)
            }
            .onDenied {
                // A warning appears only when the denial is permanent. The settings screen is
                // opened with request code 18, and onActivityResult checks for that same code.
                if (QTPermission.hasAlwaysDeniedPermission(context, it)) {
                    scope.launch {
                        delay(150)
                        showPermissionDialog(context, -1) {
                            QTPermission.permissionSetting(context).execute(18)
                        }
                    }
                }
            }.start()
    }

    /**
     * The popup appears after a 150 ms pause on the main scope and is skipped if the job was
     * cancelled in the meantime.
     */
    private fun showInputPopup(dto: AttachmentDTO) {
        scope.launch {
            delay(150)
            val input = InputEditTextBottomView(context)
            input.setThemeColor(Color.WHITE)
            input.setInputType(-3)
            input.setDefaultText(dto.name)
            input.setOnConfirmListener(object : InputEditTextBottomView.OnConfirmListener {
                override fun onConfirm(content: String?) {
                    // An unchanged name sends nothing. A null content is sent as an empty string,
                    // and the old name goes along with the new one.
                    if (content == dto.name) {
                        return
                    }
                    // A missing board or card id drops the rename without any message.
                    val boardId = dto.boardId ?: return
                    val cardId = dto.cardId ?: return
                    converterService.convertBody(
                        CMD_KB_CARD_ATTACHMENT_NAME_UPDATE,
                        kanbanService(boardId),
                        KBCardAttachmentNameUpdateMO(
                            boardId,
                            cardId,
                            dto.attachmentId,
                            content.orEmpty(),
                            dto.name
                        )
                    )

                }
            })
            com.lxj.xpopup.XPopup.Builder(context).autoOpenSoftInput(true).asCustom(input).let {
                input.show()
            }
        }
    }

    private fun showToast(text: CharSequence) {
        ToastHelper.showWarning(context, text)
    }

    private fun showMessage(text: CharSequence) {
        ToastHelper.showSuccess(context, text)
    }

    @Suppress("SameParameterValue")
    private fun showPermissionDialog(
        context: Context,
        themeColor: Int,
        onConfirm: () -> Unit
    ) {
        val twoBtnConfirmPopupView = TwoBtnConfirmPopupView(context)
        twoBtnConfirmPopupView.setTitle(context.resources.getString(R.string.permission_title))
        twoBtnConfirmPopupView.setContent(context.resources.getString(R.string.permission_storage_tip))
        twoBtnConfirmPopupView.setCancelText("取消")
        twoBtnConfirmPopupView.setConfirmText("去设置")
        twoBtnConfirmPopupView.setConfirmListener(com.lxj.xpopup.interfaces.OnConfirmListener { onConfirm() })
        twoBtnConfirmPopupView.setThemeColor(themeColor)
        com.lxj.xpopup.XPopup.Builder(context).asCustom(twoBtnConfirmPopupView)
        twoBtnConfirmPopupView.show()
    }

    /**
     * Click positions follow the order in which items were added, 0 to 3. A new item needs a
     * matching branch, and any click or cancel dismisses the sheet.
     */
    private fun showCoverActionsDialog(
        context: Context,
        onSave: () -> Unit,
        onRemoveCover: () -> Unit,
        onRename: () -> Unit,
        onDelete: () -> Unit
    ) {
        val builder = ListBottomSheetBuilder(context)
        builder.addItem("保存到相册")
        builder.addItem("移除封面")
        builder.addItem("重命名")
        builder.addItem("删除", Color.parseColor("#E9407D"))
        builder.setListener(object : ListBottomSheetBuilder.ListItemListener {
            override fun onItemClick(
                dialog: QMUIBottomSheetV2,
                itemView: View,
                position: Int,
                itemData: ListItemData
            ) {
                when (position) {
                    0 -> {
                        onSave()
                    }
                    1 -> {
                        onRemoveCover();
                    }
                    2 -> {
                        onRename()
                    }
                    3 -> {
                        onDelete()
                    }
                }
                dialog.dismiss()
            }

            override fun onCancel(dialog: QMUIBottomSheetV2) {
                dialog.dismiss()
            }
        })
        val sheet = builder.build()
        sheet.show()
    }

    @Suppress("SameParameterValue")
    private fun showDeleteConfirmDialog(context: Context, themeColor: Int, onConfirm: () -> Unit) {
        val twoBtnConfirmPopupView = TwoBtnConfirmPopupView(context)
        twoBtnConfirmPopupView.setThemeColor(themeColor)
        twoBtnConfirmPopupView.setTitle("确定删除此附件吗?")
        twoBtnConfirmPopupView.setContent("删除后将不可被恢复")
        twoBtnConfirmPopupView.setConfirmListener(com.lxj.xpopup.interfaces.OnConfirmListener { onConfirm() })
        com.lxj.xpopup.XPopup.Builder(context).asCustom(twoBtnConfirmPopupView)
        twoBtnConfirmPopupView.show()
    }

    /**
     * The cover update message is sent, then the removal is recorded. Only after both finish does
     * the value posted on the main thread refresh the viewer and show the success toast.
     */
    private fun removeCover(boardId: String?, cardId: String?) {
        if (boardId.isNullOrEmpty() || cardId.isNullOrEmpty()) {
            return
        }
        val data = MutableLiveData<Any>()
        scope.launch {
            withContext(Dispatchers.Default) {
                converterService.convertBody(
                    CMD_KB_CARD_COVER_UPDATE,
                    kanbanService(boardId),
                    KBCardCoverUpdateMO(boardId, cardId, Cover(""))
                )
                boardStatisticsService.removeCoverByHand(boardId, cardId)
            }
            // Posting happens after withContext returns, so observers run only once the work is
            // done.
            data.postValue(Any())
        }
        data.observe(context) {
            controller.refresh()
            showMessage("已移除封面")
        }
    }

    /**
     * A missing board or card id returns before the confirm dialog. A null card name is sent as an
     * empty string.
     */
    private fun deleteCover(dto: AttachmentDTO) {
        val boardId = dto.boardId ?: return
        val cardId = dto.cardId ?: return
        val cardName = dto.cardName
        // Nothing is sent until the user confirms. Unlike cover removal, the viewer is refreshed
        // afterwards but no toast is shown.
        showDeleteConfirmDialog(context, -1) {
            val data = MutableLiveData<Any>()
            scope.launch {
                withContext(Dispatchers.Default) {
                    converterService.convertBody(
                        CMD_KB_CARD_ATTACHMENT_DELETE,
                        kanbanService(boardId),
                        KBCardAttachmentDeleteMO(
                            boardId,
                            cardId,
                            cardName ?: "",
                            dto.attachmentId,
                            dto.name
                        )
                    )
                    boardStatisticsService.recordAttachmentDeleted(boardId, cardId)
                }
                data.postValue(Any())
            }
            data.observe(context) {
                controller.refresh()
            }
        }
    }

    /**
     * Wraps each DTO in a PhotoAttachment in list order, so startOffset in openViewer indexes the
     * same item.
     */
    class PhotoProvider(private val list: List<AttachmentDTO>) : com.github.iielse.imageviewer.core.DataProvider {
        override fun loadInitial(): List<Photo> {
            return list.map { PhotoAttachment(it) }
        }

    }

    companion object

    /**
     * Only request code 18, the one the settings launch uses, is handled. The save runs again with
     * the last stored path and name, only if storage permission is now granted and both values are
     * present.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 18
        ) {
            if (QTPermission.hasPermissions(
                    context,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )
            ) {
                if (pendingPath != null && pendingName != null) {
                    saveImageToPhoto(pendingPath!!, pendingName!!)
                }
            }
        }
    }
}
