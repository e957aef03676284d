/*
 * Shows a card's attachment images in a full-screen viewer. On long press it offers a menu to save
 * an image to the album, set or remove it as the card cover, rename it, or delete it. show2 builds
 * the viewer from the AttachmentDTO list, records the cover id and role, and attaches a controller
 * that is handed onLongClick. Menu actions run on a Main-dispatcher scope, switch to IO for the
 * Glide download or the service call, then post to LiveData observed with the activity as owner to
 * show toasts or refresh the viewer. The role "observer" limits the menu to saving, and the host
 * must forward onActivityResult and call cancelJobs when done.
 */
package cn.valmeno.xrb.board.ui.helper.preview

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
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.ui.R
import cn.zenranix.socket.sdk.CardSendMessageService
import com.bumptech.glide.Glide
import com.github.iielse.imageviewer.ImageViewerBuilder
import com.github.iielse.imageviewer.core.Photo
import com.github.iielse.imageviewer.core.DataProvider
import com.lxj.xpopup.XPopup
import im.valmeno.permission.QTPermission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 附件预览助手
 */
class ViewerHelper(
    val context: FragmentActivity,
    val serviceToken: String,
    var role: String = "observer"
) {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others launched in scope, and
     * cancelJobs cancels all of them through this job.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * The service is looked up by serviceToken only on first use, which is the first cover, delete
     * or rename request.
     */
    private val cardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, CardSendMessageService::class.java)
    }

    /** 预览控制器，处理长按事件 */
    private val controller: CustomController by lazy {
        PhotoLongClickController(context, this@ViewerHelper::onLongClick)
    }

    /**
     * Set only when a save is requested, so onActivityResult can retry that save after the user
     * returns from the permission settings screen.
     */
    private var pendingPath: String? = null
    private var pendingName: String? = null
    /** 当前卡片封面标记id */
    private var coverId: String = ""

    private fun buildImageSource(list: List<AttachmentDTO>): DataProvider {
        return AttachmentImageSource(list)
    }

    /**
     * Maps each DTO to a PhotoImpl in list order, so viewer positions follow the indices of the
     * list passed to show2.
     */
    private class AttachmentImageSource(private val items: List<AttachmentDTO>) : DataProvider {
        override fun loadInitial(): List<Photo> = items.map { dto -> PhotoImpl(dto) }.toList()
    }

    /**
     * index must be valid for images, so an empty list or an out-of-range index throws here. The
     * starting photo is passed as attachmentId.hashCode() widened to Long.
     */
    fun show2(
        fragmentManager: FragmentManager,
        images: List<AttachmentDTO>,
        index: Int,
        //封面id
        coverId: String,
        role: String?,
    ): ImageViewerBuilder {
        val viewer = ImageViewerBuilder(
            context,
            fragmentManager,
            PreviewOverlay(),
            buildImageSource(images),
            PreviewTransformer(),
            images[index].attachmentId.hashCode().toLong(),
        )
        this.coverId = coverId
        // A null role becomes "", which is not "observer", so a caller passing null gets the full
        // menu and the edit actions.
        this.role = role.orEmpty()
        // controller is lazy, so it is created on the first show2 and reused by later calls.
        controller.attach(viewer)
        return viewer
    }

    fun cancelJobs() {
        // After this, coroutines launched on scope are cancelled at once, so later menu actions no
        // longer reach the service.
        job.cancel()
    }


    /** 长按事件 */
    private fun onLongClick(photo: Photo) {
        (photo as? PhotoImpl)?.attachmentDTO?.let { dto ->
            val isCover: Boolean = dto.attachmentId == coverId
            // isCover decides both the menu title and whether updateCover removes the cover. Save
            // uses path, falling back to url only when path is null.
            showActionMenu(context, isCover, {
                //保存到相册
                requestPermission(dto.path ?: dto.url, dto.name)
            }, {
                //设置为封面
                updateCover(dto, isCover)
            }, {
                //重命名
                showInputPopup(dto)
            }, {
                //删除
                deleteCover(dto)
            })
        }
    }

    /** 动态权限 */
    private fun requestPermission(path: String?, name: String) {
        // A null or empty source (path and url both missing) makes the save do nothing.
        if (path.isNullOrEmpty()) return
        pendingPath = path
        pendingName = name
        QTPermission.with(context)
            // 存储权限
            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .onGranted {
                saveImageToPhoto(path, name)
            }.onDenied {
                // The settings dialog appears only when the permission is permanently denied. A
                // plain denial shows nothing.
                if (QTPermission.hasAlwaysDeniedPermission(context, it)) {
                    scope.launch {
                        delay(150L)
                        showPermissionDialog(context, -1) {
                            // 设置
                            QTPermission.permissionSetting(context)
                                .execute(PERMISSION_REQ_CODE)
                        }
                    }
                }
            }.start()
    }

    /**
     * The result code and data are ignored. Permission is rechecked directly, because returning
     * from the settings screen does not report whether it was granted.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PERMISSION_REQ_CODE) {
            if (QTPermission.hasPermissions(
                    context,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
            ) {
                if (pendingPath != null && pendingName != null) {
                    saveImageToPhoto(pendingPath!!, pendingName!!)
                }
            }
        }
    }

    /** 保存到相册 */
    private fun saveImageToPhoto(path: String, name: String) {
        // Each save uses a fresh listing and registers new observers bound to the activity's
        // lifecycle. Observing after launch still works because postValue delivers on the main
        // thread afterwards.
        val listing = MutableDataListing<String>()
        scope.launch {
            listing.state.postValue(State.LOADING)
            withContext(Dispatchers.IO) {
                runCatching {
                    // The blocking get() is acceptable here because this runs inside
                    // withContext(Dispatchers.IO).
                    val file = Glide.with(context).asFile().load(path).submit().get()
                    file?.run {
                        if (this.path.isNullOrEmpty()) {
                            throw DataException("file path is null or empty.")
                        }
                        // A non-null album result returns from runCatching. If saveImageToAlbum
                        // returns null, run yields null and the elvis throws "file is null.", so
                        // that case is reported as a save failure.
                        FileTypeUtils.saveImageToAlbum(context, this.path, name)?.let {
                            return@runCatching it
                        }
                    } ?: throw DataException("file is null.")
                }.onSuccess {
                    // The state is posted before the data. The data value is the album result that
                    // appears in the "已保存至" toast.
                    listing.state.postValue(State.LOADED)
                    listing.data.postValue(it)
                }.onFailure {
                    listing.state.postValue(State.error(it))
                }
            }
        }
        listing.state.observe(context) {
            if (it.isError) {
                showErrorToast("保存失败")
            }
        }
        listing.data.observe(context) {
            showToast("已保存至 $it")
        }
    }

    /** 设置/移除封面 */
    private fun updateCover(dto: AttachmentDTO, remove: Boolean) {
        // Observers are rejected here as well as being shown a shorter menu. Cards without a
        // boardId or cardId are silently skipped.
        if(role == "observer")return
        val boardId = dto.boardId ?: return
        val cardId = dto.cardId ?: return
        // Removal sends an empty id. For example, a long press on the current cover gives
        // remove=true, so "" is sent, coverId becomes "", and the "已移除封面" toast shows.
        val attachmentId = if (remove) "" else dto.attachmentId
        val data = MutableLiveData<Any>()
        scope.launch {
            withContext(Dispatchers.IO) {
                cardSendMessageService.sendCardMoveFlag(boardId, cardId, attachmentId, false)
            }
            // Posted only after the service call returns, so the observer below runs after the
            // request has been sent.
            data.postValue(Any())
        }
        data.observe(context) {
            // coverId changes only after the call, so the next long press builds its menu from the
            // updated cover.
            coverId = attachmentId
            showToast(if (attachmentId.isEmpty()) "已移除封面" else "已设为封面")
            if (attachmentId.isEmpty()) {
                // Only removal refreshes the photo in the viewer. Setting a cover just updates
                // coverId and shows a toast.
                controller.notifyChanged(PhotoImpl(dto))
            }
        }
    }

    /** 删除附件 */
    private fun deleteCover(dto: AttachmentDTO) {
        if(role == "observer")return
        val boardId = dto.boardId ?: return
        val cardId = dto.cardId ?: return
        val cardName = dto.cardName
        // Nothing is sent until the user confirms. The network call and the viewer refresh both
        // live inside the confirm callback.
        showDeleteConfirmDialog(context, -1) {
            //删除操作
            val data = MutableLiveData<Any>()
            scope.launch {
                withContext(Dispatchers.IO) {
                    // A null cardName is sent as "". The attachment is identified by its id and
                    // current name.
                    cardSendMessageService.sendCardReassign(
                        boardId = boardId,
                        cardId = cardId,
                        cardName = cardName.orEmpty(),
                        attachmentId = dto.attachmentId,
                        attachmentName = dto.name
                    )
                }
                data.postValue(Any())
            }
            data.observe(context) {
                // Refreshes the viewer entry for the deleted attachment after the service call
                // returns.
                controller.notifyChanged(PhotoImpl(dto))
            }
        }
    }

    /** 重命名 */
    private fun showInputPopup(dto: AttachmentDTO) {
        if(role == "observer")return
        scope.launch {
            // The input popup opens 150 ms after the menu item is clicked.
            delay(150L)
            InputEditTextBottomView(context).apply {
                setThemeColor(-1)
                setInputType(-3)
                setDefaultText(dto.name)
                setOnConfirmListener(object : InputEditTextBottomView.OnConfirmListener {
                    override fun onConfirm(text: String?) {
                        // If boardId or cardId is missing, confirming does nothing and no error is
                        // shown.
                        val boardId = dto.boardId ?: return
                        val cardId = dto.cardId ?: return
                        // Unchanged text sends nothing. A null text differs from the name and is
                        // sent as "".
                        if (text != dto.name) {
                            scope.launch {
                                withContext(Dispatchers.IO) {
                                    cardSendMessageService.sendCardCopyFrom(
                                        kanbanId = boardId,
                                        cardId = cardId,
                                        attachmentId = dto.attachmentId,
                                        name = text.orEmpty(),
                                        oldName = dto.name
                                    )
                                }
                            }
                        }
                    }
                })
                val builder = XPopup.Builder(this@ViewerHelper.context)
                // The keyboard opens with the popup. asCustom registers this view with XPopup
                // before show() displays it.
                builder.autoOpenSoftInput(true)
                builder.asCustom(this)
                show()
            }
        }
    }

    private fun showToast(text: CharSequence) {
        ToastHelper.showSuccess(context, text)
    }

    private fun showErrorToast(text: CharSequence) {
        ToastHelper.showWarning(context, text)
    }

    /** 长按功能弹框 */
    private fun showActionMenu(
        context: Context,
        isCover: Boolean,
        onSave: () -> Unit,
        onUpdateCover: () -> Unit,
        onRename: () -> Unit,
        onDelete: () -> Unit,
    ) {
        val coverTitle = if (isCover) "移除封面" else "设为封面"
        // Observers see only the save item. Other roles also get cover, rename and a delete item
        // tinted red.
        val data =  if(role == "observer"){
            listOf(
                ListItemData("保存到相册", action = "save")
            )
        }else{
            listOf(
                ListItemData("保存到相册", action = "save"),
                ListItemData(coverTitle, action = "updateCover"),
                ListItemData("重命名", action = "rename"),
                ListItemData("删除", textColor = Color.parseColor("#E9407D"), action = "delete")
            )
        }

        ListBottomSheetBuilder(context).apply {
            addItems(data)
            setListener(object : ListBottomSheetBuilder.ListItemListener {
                override fun onItemClick(
                    dialog: QMUIBottomSheetV2,
                    itemView: View,
                    position: Int,
                    data: ListItemData?
                ) {
                    // Dispatch uses the action string, not the position, so the two menu layouts
                    // share one handler. The sheet is dismissed after any click.
                    when (data?.action.orEmpty()) {
                        "save" -> onSave.invoke()
                        "updateCover" -> onUpdateCover.invoke()
                        "rename" -> onRename.invoke()
                        "delete" -> onDelete.invoke()
                    }
                    dialog.dismiss()
                }

                override fun onCancel(dialog: QMUIBottomSheetV2) {
                    dialog.dismiss()
                }
            })
        }.build().show()
    }

    private fun showPermissionDialog(context: Context, color: Int, onConfirm: () -> Unit) {
        val popup = TwoBtnConfirmPopupView(context)
        popup.setTitle(context.resources.getString(R.string.permission_title))
        popup.setContent(context.resources.getString(R.string.permission_storage_tip))
        popup.setCancelText("取消")
        popup.setConfirmText("去设置")
        popup.setConfirmListener { onConfirm.invoke() }
        // Callers here pass -1 as the theme colour.
        popup.setThemeColor(color)
        XPopup.Builder(context).asCustom(popup)
        popup.show()
    }

    private fun showDeleteConfirmDialog(context: Context, color: Int, onConfirm: () -> Unit) {
        TwoBtnConfirmPopupView(context).apply {
            setThemeColor(color)
            setTitle("确定删除此附件吗?")
            setContent("删除后将不可被恢复")
            setConfirmListener { onConfirm.invoke() }
            XPopup.Builder(context).asCustom(this@apply)
            show()
        }
    }

    companion object {
        /**
         * Shared by permissionSetting and onActivityResult, so a settings round trip with this
         * code triggers the pending save retry.
         */
        private const val PERMISSION_REQ_CODE = 18
    }
}
