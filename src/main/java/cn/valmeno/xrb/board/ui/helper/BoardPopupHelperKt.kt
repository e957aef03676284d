/*
 * Builds and shows the board module's confirmation, editor, notice and promotional popups with
 * XPopup. Each function creates a popup view, sets its texts, theme color and listener, passes it
 * through XPopup.Builder.asCustom and then calls show() on that view. Most two-button
 * confirmations go through the private showTwoButtonDialog, which wraps an optional Kotlin
 * callback in an OnConfirmListener, while the two list dialogs build their own view. Builder
 * options such as soft input or dismiss behavior are set before asCustom, so they apply to the
 * view that is shown.
 */
package cn.valmeno.xrb.board.ui.helper

import android.app.Activity
import android.content.Context
import cn.valmeno.xrb.base.ui.widget.dialog.ActivityPopView
import cn.valmeno.xrb.base.ui.widget.dialog.OneBtnConfirmPopupView
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.widget.bottom.EditorGroupBottomView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import im.valmeno.xrb.http.operation.model.OperationActivityPopup

/**
 * Asks for confirmation before archiving a list; archiveAisle runs only when the confirm listener
 * fires.
 */
fun showArchiveListDialog(
        context: Context,
        themeColor:Int,
        archiveAisle: () -> Unit,

) {
    val view = TwoBtnConfirmPopupView(context)
    view.setThemeColor(themeColor)
    view.setTitle( "归档列表")
    view.setContent("确定要归档吗？可以在看板设置中查看已归档的列表")
    view.setConfirmListener(object : OnConfirmListener {
        override fun onConfirm() {
            archiveAisle()
        }
    })
    // The builder is used only to attach its settings to view, and show() is then called on that
    // same view instance.
    XPopup.Builder(context).asCustom(view)
    view.show()
}

/**
 * Same flow as showArchiveListDialog, but with a delete title, a warning that the deletion cannot
 * be undone and a custom confirm label; the callback keeps the name archiveAisle and is invoked on
 * confirm.
 */
fun showDeleteListDialog(context: Context, themeColor: Int, archiveAisle: () -> Unit) {
    val view = TwoBtnConfirmPopupView(context)
    view.setThemeColor(themeColor)
    view.setTitle("删除列表")
    view.setContent("删除后，不可恢复！且所有成员无法查看")
    view.setConfirmText("删除")
    view.setConfirmListener(object : OnConfirmListener {
        override fun onConfirm() {
            archiveAisle()
        }
    })
    XPopup.Builder(context).asCustom(view)
    view.show()
}

/**
 * Delegates to showTwoButtonDialog with a permanent-delete title, content and confirm label and
 * theme color -1; a null onConfirm gives a dialog whose confirm invokes no callback.
 */
fun showPermanentDeleteDialog(context: Context, cloudDocId: Int = -1, onConfirm: (() -> Unit)? = null) {
    showTwoButtonDialog(
        context,
        "永久删除",
        "永久删除后，将无法恢复此看板，请谨慎操作！",
        "永久删除",
        -1,
        onConfirm
    )
}

/**
 * Delegates with the recycle-bin warning text, a delete confirm label and theme color -1.
 */
fun showDeleteBoardDialog(
        context: Context,
        cloudDocId:Int = -1,
        onConfirm: (() -> Unit)? = null
) {
    showTwoButtonDialog(context,
            "删除看板",
            "删除后，此看板将进入回收站并保留30天，所有成员无法查看",
            "删除",
            -1,
        onConfirm
    )
}

/**
 * Mixes positional and named arguments: confirmText is omitted, so its default null reaches
 * setConfirmText.
 */
fun showArchiveBoardDialog(context: Context, onConfirm: (() -> Unit)?) {
    showTwoButtonDialog(context,
            "确定归档此看板吗？",
            content = "归档后的看板将只能在“归档的看板”中查看和恢复",
            themeColor = -1,
        onConfirm = onConfirm
    )
}

/**
 * Shared two-button builder. onConfirm is optional, so the listener calls it through ?.invoke and
 * simply skips a null callback.
 */
private fun showTwoButtonDialog(
        context: Context,
        title: String,
        content: String,
        confirmText: String? = null,
        themeColor: Int = -1,
        onConfirm: (() -> Unit)? = null
) {
    val view = TwoBtnConfirmPopupView(context)
    view.setTitle(title)
    view.setContent(content)
    view.setThemeColor(themeColor)
    // confirmText can be null here: the group dialog passes null and the archive-board dialog
    // relies on the default, and setConfirmText receives the value unchanged.
    view.setConfirmText(confirmText)
    view.setConfirmListener(object : OnConfirmListener {
        override fun onConfirm() {
            onConfirm?.invoke()
        }
    })

    // Every setter runs before the view is handed on and show() is called, so each dialog is fully
    // configured first.
    XPopup.Builder(context).asCustom(view)
    view.show()
}

fun showDeleteGroupDialog(context: Context, onConfirm: (() -> Unit)?) {
    showTwoButtonDialog(context,
            "确定要删除此分组吗？",
            "删除此分组后，此分组下所有看板将被移动至「未分组」",
            null,
            -1,
        onConfirm = onConfirm
    )
}

/**
 * onConfirm and defaultText are assigned before show(), so the view has both when it opens;
 * autoOpenSoftInput(true) is set before asCustom so the keyboard setting reaches this view.
 */
fun showGroupEditorDialog(
        context: Context,
        defaultText: String? = null,
        onConfirm: (String) -> Unit
) {
    val view = EditorGroupBottomView(context)
    view.onConfirm = onConfirm
    view.defaultText = defaultText

    val builder = XPopup.Builder(context)
    builder.autoOpenSoftInput(true)
    builder.asCustom(view)
    view.show()
}

/**
 * One-button notice that neither an outside touch nor the back key can dismiss, because both
 * builder flags are set before asCustom attaches them.
 */
fun showCloudDocNoticeDialog(context: Context, themeColor:Int){
    val view = OneBtnConfirmPopupView(context)
    view.setTitle("提示")
    view.setContent("本看板已关联云文档，此成员时文档所有者，请此成员前往云文档一觉文档所有权")
    // The button label comes from a string resource, unlike the literal title and content.
    view.setButtonText(context.getString(R.string.kb_common_i_know))
    view.setThemeColor(themeColor)
    val builder = XPopup.Builder(context)
    builder.dismissOnTouchOutside(false)
    builder.dismissOnBackPressed(false)
    builder.asCustom(view)
    view.show()
}

/**
 * url and serviceToken go to the view for click handling, while the background image URL and size
 * come from operationActivity, with height and width converted to Int.
 */
fun showOperationActivityPopup(activity: Activity, operationActivity: OperationActivityPopup, url:String?, serviceToken: String){
    val view = ActivityPopView(activity).apply {
        setClickUrlAndToken(url, serviceToken)
        withUrl(operationActivity.backgroudUrl)
        withIvHeight(operationActivity.height.toInt())
        withIvWidth(operationActivity.width.toInt())
    }
    // Only outside-touch dismissal is turned off here; back-press dismissal keeps the builder's
    // default.
    XPopup.Builder(activity).apply {
        dismissOnTouchOutside(false)
        asCustom(view)
    }
    view.show()
}

/** Confirms removing a relation of the card before onConfirm runs. */
fun deleteBoardOrCardConfirm(context: Context, onConfirm: () -> Unit) {
    showTwoButtonDialog(context, "移除关联", "确定要移除此关联吗？", "移除", -1, onConfirm)
}
