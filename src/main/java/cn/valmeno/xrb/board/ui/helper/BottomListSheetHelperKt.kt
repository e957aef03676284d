/*
 * Builds the bottom-sheet menus and one popup list used on board screens. Each menu function puts
 * together a list of ListItemData entries, each tagged with an action string. It passes them to a
 * ListBottomSheetBuilder with a listener that dismisses the sheet and then routes the action
 * string to one of the caller's lambdas. The shown menus keep no state between calls. What a menu
 * offers depends on its arguments: the role string, which optional callbacks are non-null, and
 * flags such as starred, archived or canOpen.
 */
package cn.valmeno.xrb.board.ui.helper

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.FileTypeUtils as ImageUtils
import cn.valmeno.xrb.base.ui.helper.FileTypeUtils
import cn.valmeno.xrb.base.ui.widget.dialog.ListBottomSheetBuilder
import cn.valmeno.xrb.base.ui.widget.dialog.data.ListItemData
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.AttachmentVO
import cn.valmeno.xrb.board.ui.domain.ComplexCardVO
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.widget.QMUIWrapContentListView
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import cn.valmeno.xrb.base.ui.R as BaseUiR

/**
 * Shows the menu of list actions. A role of "observer" gets only the copy entry, and any other
 * role gets rename, copy, archive and delete. The delete entry has its own text color.
 */
fun showListActionsMenu(
    context: Context,
    role: String,
    rename: () -> Unit,
    copy: () -> Unit,
    archive: () -> Unit,
    delete: () -> Unit
) {
    val items = if (role == "observer") {
        listOf(
            ListItemData("复制列表", action = "copy")
        )
    } else {
        listOf(
            ListItemData("重命名", action = "rename"),
            ListItemData("复制列表", action = "copy"),
            ListItemData("归档列表", action = "archive"),
            ListItemData("删除列表", textColor = Color.parseColor("#E9407D"), action = "delete")
        )
    }
    val builder = ListBottomSheetBuilder(context)
    builder.addItems(items)
    builder.setShowCancelView(true)
    builder.setListener(object : ListBottomSheetBuilder.SimpleListItemListener() {
        override fun onItemClick(dialog: QMUIBottomSheetV2?, itemView: View?, position: Int, item: ListItemData) {
            // The sheet is dismissed before the chosen callback is invoked, so the callback runs
            // once the menu has been told to close.
            dialog?.dismiss()
            // Dispatch goes by the action string, not by position, so reordering the entries in
            // either list does not change which callback runs. An action with no branch here only
            // closes the sheet.
            when (item.action) {
                "rename" -> rename()
                "copy" -> copy()
                "archive" -> archive()
                "delete" -> delete()
            }
        }
    })
    builder.build().show()
}

/**
 * Offers two fixed placements, top or end of a list. It uses the full ListItemListener and handles
 * onCancel itself by dismissing. No cancel view is requested, unlike most menus here.
 */
fun showListPositionMenu(
    context: Context,
    topOfList: () -> Unit,
    endOfList: () -> Unit
) {
    val items = listOf(
        ListItemData("列表顶端", action = "topOfList"),
        ListItemData("列表末尾", action = "endOfList")
    )
    val builder = ListBottomSheetBuilder(context)
    builder.addItems(items)
    builder.setListener(object : ListBottomSheetBuilder.ListItemListener {
        override fun onCancel(dialog: QMUIBottomSheetV2) {
            dialog.dismiss()
        }

        override fun onItemClick(dialog: QMUIBottomSheetV2, itemView: View, position: Int, data: ListItemData?) {
            dialog.dismiss()
            // data is nullable in this listener. Null becomes an empty string, which matches no
            // branch, so that tap only dismisses.
            when (data?.action ?: "") {
                "topOfList" -> topOfList()
                "endOfList" -> endOfList()
            }
        }
    })
    builder.build().show()
}

/**
 * Whether the interconnect entry appears depends only on interconnect being non-null. The remove
 * entry is always listed, even when delete is null, and then tapping it only dismisses the sheet.
 */
fun showInterconnectMenu(
    context: Context,
    interconnect: (() -> Unit)? = null,
    delete: (() -> Unit)? = null
) {
    val interconnectText = "互联"
    val deleteText = "移除"
    val items = if (interconnect != null) {
        listOf(
            ListItemData(interconnectText, action = "interconnect"),
            ListItemData(deleteText, action = "delete")
        )
    } else {
        listOf(ListItemData(deleteText, action = "delete"))
    }
    val builder = ListBottomSheetBuilder(context)
    builder.addItems(items)
    builder.setListener(object : ListBottomSheetBuilder.SimpleListItemListener() {
        override fun onItemClick(dialog: QMUIBottomSheetV2?, itemView: View?, position: Int, item: ListItemData) {
            dialog?.dismiss()
            when (item.action) {
                "interconnect" -> interconnect?.invoke()
                "delete" -> delete?.invoke()
            }
        }
    })
    builder.build().show()
}

/**
 * Two-entry menu for an item that can be restored or deleted, with delete drawn in the highlight
 * color. It sets no cancel view.
 */
fun showRestoreMenu(context: Context, restore: () -> Unit, delete: () -> Unit) {
    val items = listOf(
        ListItemData("恢复", action = "restore"),
        ListItemData("删除", textColor = Color.parseColor("#E9407D"), action = "delete")
    )
    val builder = ListBottomSheetBuilder(context)
    builder.addItems(items)
    builder.setListener(object : ListBottomSheetBuilder.SimpleListItemListener() {
        override fun onItemClick(dialog: QMUIBottomSheetV2?, itemView: View?, position: Int, item: ListItemData) {
            dialog?.dismiss()
            when (item.action) {
                "restore" -> restore()
                "delete" -> delete()
            }
        }
    })
    builder.build().show()
}

/**
 * Same restore and delete pair as showRestoreMenu, but with a different delete label and a cancel
 * view.
 */
fun showPermanentDeleteMenu(context: Context, restore: () -> Unit, delete: () -> Unit) {
    val builder = ListBottomSheetBuilder(context)
    builder.addItems(
        listOf(
            ListItemData("恢复", action = "restore"),
            ListItemData("永久删除", textColor = Color.parseColor("#E9407D"), action = "delete")
        )
    )
    builder.setShowCancelView(true)
    builder.setListener(object : ListBottomSheetBuilder.SimpleListItemListener() {
        override fun onItemClick(dialog: QMUIBottomSheetV2?, itemView: View?, position: Int, item: ListItemData) {
            dialog?.dismiss()
            dialog?.dismiss()
            when (item.action) {
                "restore" -> restore()
                "delete" -> delete()
            }
        }
    })
    builder.build().show()
}

/**
 * Each entry is added only when its callback is given, in the order star, group, archive, delete.
 * With every optional argument left null, the sheet has no entries, only its cancel view.
 */
fun showCardOptionsMenu(
    context: Context,
    starred: Boolean = false,
    onUpdateStar: ((Boolean) -> Unit)? = null,
    onGroup: (() -> Unit)? = null,
    archive: Pair<Boolean, () -> Unit>? = null,
    onDelete: (() -> Unit)? = null
) {
    val items = mutableListOf<ListItemData>()
    if (onUpdateStar != null) {
        // The label reflects the current state: starred true offers to unstar, and false offers to
        // star.
        if (starred) {
            items.add(ListItemData("取消星标", action = "updateStar"))
        } else {
            items.add(ListItemData("星标", action = "updateStar"))
        }
    }
    if (onGroup != null) {
        items.add(ListItemData("分组", action = "group"))
    }
    if (archive != null) {
        // archive.first is read as the current archived state and picks the label. archive.second
        // is the callback run on tap.
        if (archive.first) {
            items.add(ListItemData("取消归档", action = "archive"))
        } else {
            items.add(ListItemData("归档", action = "archive"))
        }
    }
    if (onDelete != null) {
        items.add(ListItemData("删除", textColor = Color.parseColor("#E9407D"), action = "delete"))
    }
    val builder = ListBottomSheetBuilder(context)
    builder.addItems(items)
    builder.setShowCancelView(true)
    builder.setListener(object : ListBottomSheetBuilder.SimpleListItemListener() {
        override fun onItemClick(dialog: QMUIBottomSheetV2?, itemView: View?, position: Int, item: ListItemData) {
            dialog?.dismiss()
            // updateStar passes the starred value this menu was opened with, not a toggled one, so
            // the receiver must work out the new state itself.
            when (item.action) {
                "delete" -> onDelete?.invoke()
                "archive" -> archive?.second?.invoke()
                "updateStar" -> onUpdateStar?.invoke(starred)
                "group" -> onGroup?.invoke()
            }
        }
    })
    builder.build().show()
}

/**
 * Labels come from string resources. The reply entry is always present, and the delete entry is
 * added only when a delete callback is supplied.
 */
fun showCommentMenu(context: Context, reply: () -> Unit, delete: (() -> Unit)?) {
    val items = mutableListOf<ListItemData>()
    val replyText = context.getString(R.string.dialog_item_comment_reply)
    items.add(ListItemData(replyText, action = "reply"))
    if (delete != null) {
        val deleteText = context.getString(R.string.dialog_item_comment_delete)
        items.add(ListItemData(deleteText, textColor = Color.parseColor("#E9407D"), action = "delete"))
    }
    val builder = ListBottomSheetBuilder(context)
    builder.addItems(items)
    builder.setShowCancelView(true)
    builder.setListener(object : ListBottomSheetBuilder.SimpleListItemListener() {
        override fun onItemClick(dialog: QMUIBottomSheetV2?, itemView: View?, position: Int, item: ListItemData) {
            dialog?.dismiss()
            when (item.action) {
                "reply" -> reply()
                "delete" -> delete?.invoke()
            }
        }
    })
    builder.build().show()
}

/**
 * Shows a scrollable list inside a QMUIPopup anchored to a view and returns that popup, so the
 * caller holds it while it is open. Row taps report only the position, and do not dismiss the
 * popup here.
 */
fun showSwitchKanbanPopup(
        context: Context,
        anchor: View,
        adapter: BaseAdapter,
        onDismiss: (() -> Unit)?,
        onItemClick: (position: Int) -> Unit
): QMUIPopup {
    // Converts dp values to pixels with this context, so every size below is given in dp.
    val dp = { value: Float -> DensityUtils.dp2px(context, value) }
    // The list wraps its content up to a maximum height of 300 dp, then scrolls.
    val listView: ListView = QMUIWrapContentListView(context, dp(300f))
    listView.adapter = adapter
    listView.setPadding(0, dp(18f), 0, dp(18f))
    listView.isVerticalScrollBarEnabled = false
    listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> onItemClick(position) }
    // The default divider is removed and dividerHeight supplies the gap between rows instead, so
    // no line is drawn between them.
    listView.divider = null
    listView.dividerHeight = listView.dip(20f)

    // The popup is 125 dp wide with a height that wraps the list. run returns the value of
    // show(anchor), which is the popup returned to the caller.
    return QMUIPopup(context, dp(125f), ViewGroup.LayoutParams.WRAP_CONTENT).run {
        view(listView)
        animStyle(3)
        preferredDirection(1)
        shadow(false)
        arrow(false)
        dimAmount(0.6f)
        radius(dp(20f))
        // The caller's onDismiss is optional and is invoked only when non-null.
        onDismiss(PopupWindow.OnDismissListener { onDismiss?.invoke() })
        show(anchor)
    }
}


/**
 * Single-choice sheet of six reminder options at positions 0 to 5. The chosen position is turned
 * into minutes and passed on as a Long.
 */
fun showExpireReminderMenu(context: Context, selectedIndex: Int, onExpireReminder: (Long) -> Unit) {
    val builder = ListBottomSheetBuilder(context)
    builder.setSingleChoice(true)
    // selectedIndex is passed through unchecked and is expected to be one of the six positions
    // added below.
    builder.setSelectedIndex(selectedIndex)
    builder.addItem("无")
    builder.addItem("准时")
    builder.addItem("提前5分钟")
    builder.addItem("提前1小时")
    builder.addItem("提前1天")
    builder.addItem("提前2天")
    builder.setShowCancelView(true)
    builder.setListener(object : ListBottomSheetBuilder.SimpleListItemListener() {
        override fun onItemClick(dialog: QMUIBottomSheetV2?, itemView: View?, position: Int, item: ListItemData) {
            dialog?.dismiss()
            // Minutes before the due time; -1 means no reminder
            val expireReminder = when (position) {
                // Worked example: position 4 gives 60 * 24 = 1440 minutes and position 5 gives
                // 2880. Any position outside 0 to 5 falls back to -1, the same as position 0.
                0 -> -1
                1 -> 0
                2 -> 5
                3 -> 60
                4 -> 60 * 24
                5 -> 60 * 24 * 2
                else -> -1
            }
            onExpireReminder(expireReminder.toLong())
        }
    })
    builder.build().show()
}

/**
 * Card action sheet. Its entries depend on role, and its watch and archive labels depend on the
 * card's isWatched and isArchived flags. A footer reused as a share button sits below the list.
 */
fun showCardActionsMenu(
    context: Context,
    role: String,
    cardVO: ComplexCardVO,
    goToKanban: () -> Unit,
    updateCardWatch: () -> Unit,
    moveCard: () -> Unit,
    copy: () -> Unit,
    updateArchive: () -> Unit,
    delete: () -> Unit,
    share: () -> Unit
) {
    // Both labels show the opposite of the current state, so a watched card offers to unwatch and
    // an archived card offers to restore.
    val watch = if (cardVO.isWatched) "取消关注" else "关注卡片"
    val archive = if (cardVO.isArchived) "恢复到看板" else "归档卡片"
    val items = if (role == "observer") {
        listOf(
            ListItemData("前往看板", action = "goToKanban"),
            ListItemData(watch, action = "updateCardWatch"),
            ListItemData("复制卡片", action = "copy")
        )
    } else {
        listOf(
            ListItemData("前往看板", action = "goToKanban"),
            ListItemData(watch, action = "updateCardWatch"),
            ListItemData("移动卡片", action = "moveCard"),
            ListItemData("复制卡片", action = "copy"),
            ListItemData(archive, action = "updateArchive"),
            ListItemData("删除卡片", textColor = Color.parseColor("#E9407D"), action = "delete")
        )
    }
    // The footer is inflated from the base module's cancel-view layout, and its text is replaced
    // so the slot acts as a share button instead of cancel.
    val view = View.inflate(context, BaseUiR.layout.kbui_bottom_sheet_cancel_view, null)
    val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
    tvCancel.text = "分享卡片"
    val builder = ListBottomSheetBuilder(context)
    builder.addItems(items)
    builder.addFooterView(view)
    builder.setListener(object : ListBottomSheetBuilder.ListItemListener {
        override fun onCancel(dialog: QMUIBottomSheetV2) {
            dialog.dismiss()
        }

        override fun onItemClick(dialog: QMUIBottomSheetV2, itemView: View, position: Int, data: ListItemData?) {
            dialog.dismiss()
            when (data?.action ?: "") {
                "delete" -> delete()
                "moveCard" -> moveCard()
                "copy" -> copy()
                "goToKanban" -> goToKanban()
                "updateCardWatch" -> updateCardWatch()
                "updateArchive" -> updateArchive()
            }
        }
    })
    // The sheet is built before the footer's click listener is set, because that listener needs
    // the sheet reference to dismiss it.
    val sheet = builder.build()
    // Tapping the footer dismisses the sheet and then calls share. This path does not go through
    // the ListItemListener.
    view.setOnClickListener {
        sheet.dismiss()
        share()
    }
    sheet.show()
}

/**
 * Attachment sheet whose entries depend on the file type, the caller's role, whether the
 * attachment is the current cover, and whether it can be opened locally.
 */
fun showAttachmentMenu(
    context: Context,
    role: String,
    attachment: AttachmentVO,
    coverId: String,
    canOpen: Boolean,
    viewPicture: (attachment: AttachmentVO) -> Unit,
    save: (attachment: AttachmentVO) -> Unit,
    updateCover: (attachmentId: String, isCover: Boolean) -> Unit,
    preview: (feishuDoc: Boolean, attachment: AttachmentVO) -> Unit,
    openDownload: (open: Boolean, attachment: AttachmentVO) -> Unit,
    rename: () -> Unit,
    delete: () -> Unit
) {
    val feishuDoc = FileTypeUtils.isFeishuDoc(attachment.type)
    // The attachment is the cover when its id equals coverId. This flag picks the cover label and
    // is passed to updateCover.
    val isCover = coverId == attachment.attachmentId
    // The branches are checked in order: images get view, save and, for non-observers, a cover
    // toggle. Files with a supported extension that are not feishuDoc get preview and
    // open-or-download. feishuDoc files get preview only. Anything else gets open-or-download
    // only.
    val items = if (ImageUtils.isImage(attachment.type)) {
        mutableListOf<ListItemData>(
            ListItemData("查看", action = "viewPicture"),
            ListItemData("保存到相册", action = "save")
        ).apply {
            if (role != "observer") {
                add(ListItemData(if (isCover) "移除封面" else "设为封面", action = "updateCover"))
            }
        }
    } else if (FileTypeUtils.hasSupportedExtension(attachment.name, attachment.type) && !feishuDoc) {
        mutableListOf<ListItemData>(
            ListItemData("预览", action = "preview"),
            ListItemData(if (canOpen) "打开" else "下载", action = "openDownload")
        )
    } else if (FileTypeUtils.isFeishuDoc(attachment.type)) {
        mutableListOf<ListItemData>(
            ListItemData("预览", action = "preview")
        )
    } else {
        mutableListOf<ListItemData>(
            ListItemData(if (canOpen) "打开" else "下载", action = "openDownload")
        )
    }
    // Non-observers also get rename, except for feishuDoc files, and always get delete. For
    // example, an observer with an unsupported file and canOpen false sees a single download
    // entry.
    if (role != "observer") {
        if (!FileTypeUtils.isFeishuDoc(attachment.type)) {
            items.add(ListItemData("重命名", action = "rename"))
        }
        items.add(ListItemData("删除", textColor = Color.parseColor("#E9407D"), action = "delete"))
    }
    val builder = ListBottomSheetBuilder(context)
    builder.addItems(items)
    builder.setListener(object : ListBottomSheetBuilder.ListItemListener {
        override fun onCancel(dialog: QMUIBottomSheetV2) {
            dialog.dismiss()
        }

        override fun onItemClick(dialog: QMUIBottomSheetV2, itemView: View, position: Int, data: ListItemData?) {
            dialog.dismiss()
            // The callbacks receive the flags computed when the menu opened: isCover for
            // updateCover, canOpen for openDownload and feishuDoc for preview.
            when (data?.action ?: "") {
                "delete" -> delete()
                "rename" -> rename()
                "updateCover" -> updateCover(attachment.attachmentId, isCover)
                "viewPicture" -> viewPicture(attachment)
                "openDownload" -> openDownload(canOpen, attachment)
                "preview" -> preview(feishuDoc, attachment)
                "save" -> save(attachment)
            }
        }
    })
    builder.build().show()
}

/**
 * Single-choice sheet built from (code, display text) pairs. The current code is preselected, and
 * the tapped entry's code goes to onRepeat.
 */
fun showRepeatMenu(
    context: Context,
    repeatMethod: String,
    repeatMethodTypeList: List<Pair<String, String>>,
    onRepeat: (String) -> Unit
) {
    // Each pair holds the repeat method code first and its display text second
    val index = repeatMethodTypeList.indexOfFirst { it.first == repeatMethod }
    // An unknown repeatMethod falls back to the first entry. For example, with three pairs and no
    // match, indexOfFirst gives -1 and index 0 is selected. An empty list also selects 0 but shows
    // no entries.
    val selectedIndex = if (index != -1) index else 0
    // The code is stored as the action, so the tap returns the code rather than the text shown.
    val items = repeatMethodTypeList.map { ListItemData(it.second, action = it.first) }
    val builder = ListBottomSheetBuilder(context)
    builder.setSingleChoice(true)
    builder.setSelectedIndex(selectedIndex)
    builder.addItems(items)
    builder.setShowCancelView(true)
    builder.setListener(object : ListBottomSheetBuilder.SimpleListItemListener() {
        override fun onItemClick(dialog: QMUIBottomSheetV2?, itemView: View?, position: Int, item: ListItemData) {
            dialog?.dismiss()
            // action is never null here, since every item was created with it.first as its action.
            onRepeat(item.action!!)
        }
    })
    builder.build().show()
}
