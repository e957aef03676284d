/*
 * Shows one card attachment's name, size, upload time and type icon, and lets the user download,
 * open, rename or delete it. All attachment data and board calls go through a FileDetailFacade
 * that is built lazily, and preInit takes any existing download record or running task from it. A
 * download passes a storage-permission check and then loadOrDownload, which shows a blocking tip
 * dialog. That dialog is closed by an error state or by the EventBus download callbacks. A
 * finished download turns the button into "open", and the stored record then sends later taps to
 * openDownloadedFile.
 */
package cn.valmeno.xrb.board.ui.activity

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.FileUtils
import cn.valmeno.xrb.base.service.utils.removeFileSuffix
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.glide.transformations.RoundedCornersTransformation
import cn.valmeno.xrb.base.ui.helper.FileTypeUtils
import cn.valmeno.xrb.board.ui.widget.bottom.InputEditTextBottomView
import cn.valmeno.xrb.base.ui.widget.dialog.ListBottomSheetBuilder
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.base.ui.widget.dialog.data.ListItemData
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2
import cn.valmeno.xrb.board.sdk.event.AttachmentEvent
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.facade.FileDetailFacade
import cn.valmeno.xrb.board.ui.helper.StringCallback
import cn.valmeno.xrb.file.service.model.DownloadSuccessEvent
import cn.valmeno.xrb.file.service.model.FailureInfo
import cn.valmeno.xrb.file.service.model.PartInfo
import cn.valmeno.xrb.file.service.model.SourceName
import cn.valmeno.xrb.file.service.model.db.DownloadedFileDO
import cn.valmeno.xrb.file.service.task.FileDownload
import cn.valmeno.xrb.file.service.util.FileHelper
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.permission.Action
import im.valmeno.permission.QTPermission
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ROLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/card/detail/file/preview/index")
class FileDetailActivity : BoardUIActivity() {
    private lateinit var tvDownload: TextView
    private lateinit var tvDelete: TextView
    private lateinit var tvFileName: TextView
    private lateinit var tvFileSize: TextView
    private lateinit var tvFileTime: TextView
    private lateinit var ivMore: QMUIAlphaImageButton
    private val facadeLazy = lazy { FileDetailFacade(lander.tag) }
    /**
     * Non-null once the file is known to be on disk. It decides whether the download button opens
     * the file or downloads it, and it is cleared when opening fails.
     */
    private var downloadedFile: DownloadedFileDO? = null
    /**
     * Loading dialog for a download. Each loadOrDownload call replaces it, and an error state,
     * onDownloadFail or onDownloadSuccess dismisses it.
     */
    private var tipDialog: QMUITipDialog? = null
    private var filePath: String? = null
    /**
     * The task either comes from the facade in preInit or is delivered by downloadToPath. While it
     * is set, this activity is registered with it, and onDestroy unregisters it.
     */
    private var fileDownload: FileDownload? = null

    companion object

    /**
     * The target is the download directory plus the attachment name. With no task yet, a new one
     * is requested at the safe form of that path and its LiveData are observed. With a task
     * already held, it is simply run again.
     */
    private fun loadOrDownload() {
        filePath = FileHelper.getDownloadDir(this) + File.separator + facade.name
        if (fileDownload == null) {
            filePath = FileUtils.buildSafePath(filePath!!)
            val lander =
                    facade.downloadToPath(filePath!!)
            tipDialog = TipDialogHelper.createTipDialog(this, "", false)
            tipDialog?.show()

            // Here only an error reported while not loaded closes the dialog. Success is handled
            // by onDownloadSuccess.
            lander.state.observe(this, object : Observer<State> {
                override fun onChanged(state: State) {
                    if (!state.isLoaded) {
                        if (state.isError) {
                            tipDialog?.dismiss()
                            val msg = state.msg
                            if (msg != null) {
                                msg.showWarnToast(this@FileDetailActivity)
                            }
                        }
                    }
                }
            })

            // Keeps the delivered task and registers this activity with it, so later
            // loadOrDownload calls go to the else branch and reuse it through executeAsync.
            lander.data.observe(this, object : Observer<FileDownload> {
                override fun onChanged(download: FileDownload) {
                    fileDownload = download
                    fileDownload?.register2(this@FileDetailActivity)
                }
            })
        } else {
            tipDialog = TipDialogHelper.createTipDialog(this, "", false)
            tipDialog?.show()

            fileDownload?.executeAsync()
        }
    }

    /**
     * Does nothing when there is no record or its path is empty. If opening throws IOException,
     * the file is removed through the facade and the record is dropped, so the next tap on the
     * download button starts the download flow again.
     */
    private fun openDownloadedFile() {
        if (downloadedFile != null) {
            if (!TextUtils.isEmpty(downloadedFile!!.filePath)) {
                try {
                    FileHelper.openFile(File(downloadedFile!!.filePath), this)
                } catch (e: IOException) {
                    ToastHelper.showError(this, "文件打开失败")
                    facade.removeFile(downloadedFile!!.filePath)
                    downloadedFile = null
                }
            }
        }
    }

    /**
     * Write-storage permission gates the download. A plain denial ends silently. Only a permanent
     * denial shows a popup, whose confirm opens the settings screen with request code 1, which
     * onActivityResult handles.
     */
    private fun checkPermissionAndDownload() {
        QTPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onGranted(object : Action {
                override fun onAction(permissions: MutableList<String>) {
                    loadOrDownload()
                }
            }).onDenied(object : Action {
                override fun onAction(permissions: MutableList<String>) {
                    if (!QTPermission.hasAlwaysDeniedPermission(
                            this@FileDetailActivity, permissions
                        )
                    ) {
                        return
                    }
                    val popup = TwoBtnConfirmPopupView(this@FileDetailActivity)
                    popup.setTitle(getString(R.string.permission_title))
                    popup.setContent(
                        "权限未开启。\n此功能需要示例应用获取使用读取【存储卡】权限，用于保存下载的文件。${
                            getString(
                                im.valmeno.album.R.string.permission_storage_tip
                            )
                        }"
                    )
                    popup.setCancelText("取消")
                    popup.setConfirmText("去设置")
                    popup.setConfirmListener { QTPermission.permissionSetting(this@FileDetailActivity).execute(1) }
                    popup.setThemeColor(themeColor)
                    XPopup.Builder(this@FileDetailActivity).asCustom(popup)
                    popup.show()
                }
            }).start()
    }

    /**
     * The sheet has one item, and tapping it leads to the rename input, prefilled with the current
     * name minus its suffix. The entered text goes to renameFile.
     */
    private fun showRenameDialog() {
        val builder = ListBottomSheetBuilder(this)
        builder.setShowCancelView(true)
        builder.addItem(getString(R.string.dialog_item_text_rename))
        builder.setListener(object : ListBottomSheetBuilder.ListItemListener {
            override fun onItemClick(
                dialog: QMUIBottomSheetV2, itemView: View, position: Int, itemData: ListItemData
            ) {
                dialog.dismiss()
                showInputDialog(
                    facade.name.removeFileSuffix(),
                    StringCallback { content -> renameFile(content) })
            }

            override fun onCancel(dialog: QMUIBottomSheetV2) {
                dialog.dismiss()
            }
        })
        builder.build().show()
    }

    // Observers may neither rename nor delete the file
    private fun updateButtons() {
        // The match is made on facade.boardName. Both views are set either way, so the method can
        // be run again after a role change to restore or hide them.
        val isShare = facade.boardName == "observer"
        ivMore.visibility = if (isShare) View.GONE else View.VISIBLE
        tvDelete.visibility = if (isShare) View.GONE else View.VISIBLE
    }

    override fun getThemeColor2(): Int {
        return themeColor
    }

    override fun initData() {
        super.initData()
        tvFileName = findViewById(R.id.tv_file_name)
        tvFileSize = findViewById(R.id.tv_file_size)
        tvFileTime = findViewById(R.id.tv_file_upload_time)
        tvDownload = findViewById(R.id.btn_download)
        tvDelete = findViewById(R.id.btn_delete)
    }

    /**
     * Facade state is read from the launching intent. If a task already exists, its download path
     * is reused and this activity registers with it, so its callbacks reach this page.
     */
    override fun preInit() {
        super.preInit()
        facade.loadFromIntent(intent)
        facade.boardId = boardId
        downloadedFile = facade.downloadedFile
        fileDownload = facade.downloadTask
        fileDownload?.let {
            filePath = it.downloadPath
            it.register2(this)
        }
    }

    /**
     * Request code 1 is the return from the settings screen opened in checkPermissionAndDownload.
     * The download starts only if the permission is now held.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (QTPermission.hasPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )
            ) {
                loadOrDownload()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun initTopBar() {
        super.initTopBar()
        // ivMore is assigned here. updateButtons reads it, so this must run before initListener
        // calls updateButtons.
        ivMore = topBar.addRightImageButton(R.drawable.icon_three_point_white, R.id.board_detail_setting_page_omit)
        setThrottledClickListener(ivMore, object : Consumer<Any?> {
            override fun accept(o: Any?) {
                showRenameDialog()
            }
        })
    }

    /**
     * Supplies the layout resource for this screen.
     */
    override fun isWindowTranslucent(): Int {
        return R.layout.activity_file_detail
    }

    override fun initListener() {
        setThrottledClickListener(tvDelete, object : Consumer<Any?> {
            override fun accept(o: Any?) {
                val popup = TwoBtnConfirmPopupView(this@FileDetailActivity)
                popup.setThemeColor(themeColor)
                popup.setTitle("确定删除此附件吗?")
                popup.setContent("删除后将不可被恢复")
                // Confirming calls facade.sendCardAttachment with the current boardId and closes
                // the page at once, without waiting for any result.
                popup.setConfirmListener {
                    facade.sendCardAttachment(boardId)
                    finish()
                }
                XPopup.Builder(this@FileDetailActivity).asCustom(popup)
                popup.show()
            }
        })
        setThrottledClickListener(tvDownload, object : Consumer<Any?> {
            override fun accept(o: Any?) {
                // The same button either opens a known local file or starts the permission and
                // download flow.
                if (downloadedFile != null) {
                    openDownloadedFile()
                } else {
                    checkPermissionAndDownload()
                }
            }
        })
        tvFileName.text = facade.name
        tvFileSize.text = facade.size
        tvFileTime.text = facade.uploadTime
        tvDownload.text = getString(R.string.kb_common_download)

        // A file already on disk when the page opens shows "open" instead of "download".
        if (downloadedFile != null) {
            tvDownload.text = getString(R.string.kb_common_open)
        }

        loadFileIcon(findViewById(R.id.iv_file_icon), facade.name, facade.type)
        updateButtons()
    }

    override fun onReciveBoardUpdateEvent(event: BoardEvent) {
        super.onReciveBoardUpdateEvent(event)
        when (event.index) {
            // A member role change may flip whether the more and delete buttons are shown.
            CMD_KANBAN_MEMBER_ROLE_UPDATE -> {
                updateButtons()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardFileUpdateEvent(event: AttachmentEvent) {
        // TextUtils.equals also treats two nulls as equal. Events for other cards are ignored, and
        // only a name change is applied, by replacing the facade's attachmentDTO and re-reading
        // its name.
        if (!TextUtils.equals(event.cardId, facade.cardId)) {
            return
        }
        when (event.index) {
            CMD_KB_CARD_ATTACHMENT_NAME_UPDATE -> {
                facade.attachmentDTO = event.attachmentDTO
                tvFileName.text = facade.name
            }
            else -> Unit
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register2 calls made in preInit and in the LiveData observer.
        if (fileDownload != null) {
            fileDownload!!.unregister2(this)
        }
    }

    private fun renameFile(newName: String) {
        // The result is discarded. The name label changes only when onReciveCardFileUpdateEvent
        // receives the name update event.
        addDisposable(facade.rename(newName).subscribe(NoOpConsumer))
    }

    private fun showInputDialog(text: String, callback: StringCallback?) {
        // The popup is built and shown 150 ms after the rename item was tapped and the sheet
        // dismissed. A null callback makes confirm do nothing.
        ThreadHelper.postDelayed2(Runnable {
            val builder = InputEditTextBottomView(this)
            builder.setThemeColor(themeColor)
            builder.setInputType(-3)
            builder.setDefaultText(text)
            builder.setOnConfirmListener(object : InputEditTextBottomView.OnConfirmListener {
                override fun onConfirm(content: String?) {
                    callback?.onResult(content)
                }
            })
            val popupBuilder = XPopup.Builder(this@FileDetailActivity)
            popupBuilder.autoOpenSoftInput(true)
            popupBuilder.asCustom(builder)
            builder.show()
        }, 150L)
    }

    /**
     * FileTypeUtils picks the icon from the name and type. It is center-cropped with 12 dp rounded
     * corners, and the same rounded shape is used as both placeholder and error image.
     */
    private fun loadFileIcon(token: ImageView, fileName: String, fileType: String) {
        val iconRes = FileTypeUtils.getFileIcon(fileName, fileType)
        Glide.with(this).load(iconRes).placeholder(R.drawable.shape_f4f6fa_radius_12).error(R.drawable.shape_f4f6fa_radius_12)
            .diskCacheStrategy(DiskCacheStrategy.ALL).transform(
                com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                RoundedCornersTransformation(DensityUtils.dp2px(this, 12.0f))
            ).into(token)
    }

    override fun getPageTitle(): String {
        return "文件详情"
    }

    /**
     * Progress and start events have no effect on this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgress(info: PartInfo?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStart(name: SourceName?) {
    }

    /**
     * Dismisses the tip dialog on any failure event, whichever file it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadFail(info: FailureInfo?) {
        tipDialog?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadSuccess(event: DownloadSuccessEvent) {
        // Only events for this attachment's URL count. An existing record is kept as is. Otherwise
        // a new one is built from the event's URL and path, so the next tap opens the file.
        if (event.url == facade.url) {
            tvDownload.text = getString(R.string.kb_common_open)
            if (downloadedFile == null) {
                downloadedFile = DownloadedFileDO(event.url, event.path)
            }
            // 下载成功
            tipDialog?.dismiss()
            ToastHelper.showSuccess(this, "已保存至" + event.path)
        }
    }

    /**
     * Subscriber for calls whose emitted values are not used.
     */
    private object NoOpConsumer : Consumer<Any?> {
        override fun accept(o: Any?) {}
    }

    /**
     * The facade is created on first access and reused for the life of the activity.
     */
    private val facade: FileDetailFacade
        private get() = facadeLazy.value
}
