/*
 * A QMUI dialog whose content is a QMUIBottomSheetRootLayoutV2, with its window placed at the
 * bottom, full width and as tall as its content, using the BottomAnimation window style. Callers
 * add views to that root through setSheetContent, and post queues work on the root's message
 * queue.
 */
package cn.valmeno.xrb.base.ui.widget.dialog.ext

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.valmeno.xrb.base.ui.R
import com.qmuiteam.qmui.widget.dialog.QMUIBaseDialog

/**
 * 贴在窗口底部、铺满宽度的面板。内容放在 QMUIBottomSheetRootLayoutV2 里，由它限制平板上的高度、
 * 手机上的宽度与高度比例；点面板外或返回键关闭。
 */
class QMUIBottomSheetV2(context: Context) :
    QMUIBaseDialog(context, com.qmuiteam.qmui.R.style.QMUI_BottomSheet) {

    private val sheetRoot = QMUIBottomSheetRootLayoutV2(getContext())

    init {
        setContentView(sheetRoot, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        window?.apply {
            setGravity(Gravity.BOTTOM)
            // Sized after setting the content, so the window itself spans the screen width and
            // hugs the content height.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setWindowAnimations(R.style.BottomAnimation)
        }
    }

    /** 把内容加到面板里 */
    fun setSheetContent(view: View, layoutParams: LinearLayout.LayoutParams) {
        sheetRoot.addView(view, layoutParams)
    }

    /** 在面板布局之后执行 */
    fun post(action: Runnable): Boolean = sheetRoot.post(action)
}
