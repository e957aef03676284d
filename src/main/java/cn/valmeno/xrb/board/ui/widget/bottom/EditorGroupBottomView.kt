/*
 * Shows a bottom popup where the user types a group name and confirms it with an OK button.
 * onCreate fills in defaultText, adds a text watcher and sets up the OK button. The button checks
 * the trimmed text before passing it to onConfirm and dismissing. applyOkButtonStyle keeps the
 * button's colour and clickability in step with whether the input is empty. defaultText is read
 * only once in onCreate, so it must be set before the popup is created; onConfirm is read at click
 * time.
 */
package cn.valmeno.xrb.board.ui.widget.bottom

import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.helper.createRoundedDrawable
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.SimpleTextWatcher
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.ui.R

import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

/**
 * Bottom sheet for entering a group name. onConfirm gets the trimmed text, and the sheet then
 * calls dismiss().
 */
class EditorGroupBottomView(private val mContext: Context) : BottomPopupView(mContext) {
    private lateinit var inputContent: EditText
    private lateinit var okBtn: View
    var onConfirm: ((String) -> Unit)? = null
    var defaultText: String? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_editor_group
    }

    /**
     * Caps the sheet at 85% of the window height, so a 2000 px window gives 1700 px.
     */
    override fun getMaxHeight(): Int {
        return (XPopupUtils.getWindowHeight(context) * 0.85).toInt()
    }

    /**
     * Only on tablets: after a configuration change, the content view is resized to maxWidth wide
     * and -1 (MATCH_PARENT) tall.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (DeviceUtils.isTablet(mContext)) {
            val contentView = popupContentView
            val layoutParams = contentView.layoutParams
            layoutParams.width = maxWidth
            layoutParams.height = -1
            contentView.layoutParams = layoutParams
        }
    }

    override fun onCreate() {
        super.onCreate()
        val inputContent = findViewById<EditText>(R.id.et_input_content)
        this.inputContent = inputContent
        // Puts the cursor after the filled-in text so that typing adds to the end of it.
        defaultText?.let { defaultText ->
            inputContent.setText(defaultText)
            inputContent.setSelection(defaultText.length)
        }
        // The watcher reads the okBtn property, which is assigned further down, so no text change
        // may fire before that assignment; setText above runs before the watcher is added.
        inputContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Emptiness is tested on the raw text, so whitespace-only input keeps the button
                // enabled; the click handler then rejects that input after trimming.
                applyOkButtonStyle(okBtn, s.toString().isEmpty())
            }
        })
        val okBtn = findViewById<TextView>(R.id.tv_ok)
        this.okBtn = okBtn
        // The button starts disabled when no default text was given.
        applyOkButtonStyle(okBtn, defaultText.isNullOrEmpty())
        okBtn.setOnClickListener {
            val content = getContentText()
            // Checks the trimmed text: empty input and input longer than GROUP_NAME_MAX_LENGTH
            // each show a warning toast; anything else runs the callback and closes the sheet.
            when {
                content.isEmpty() -> showToast("请输入分组名称")
                content.length > ThemeColors.CacheConfig.GROUP_NAME_MAX_LENGTH -> showToast("分组名称长度超出限制")
                else -> {
                    onConfirm?.invoke(content)
                    dismiss()
                }
            }
        }
    }

    /**
     * Strips leading and trailing characters with code 32 or lower (space and control characters),
     * so "  Team A\n" becomes "Team A".
     */
    private fun getContentText(): String {
        return inputContent.text.toString()
            .dropWhile { i: Char -> i.code <= 32 }
            .dropLastWhile { i: Char -> i.code <= 32 }
    }

    private fun showToast(message: CharSequence) {
        ToastHelper.showWarning(mContext, message)
    }

    /**
     * When disabled, the button is not clickable and uses kb_app_color_45 instead of kb_app_color;
     * both states get a 17.5 dp corner radius.
     */
    private fun applyOkButtonStyle(okBtn: View, disabled: Boolean) {
        okBtn.isClickable = !disabled
        val bgColor = if (disabled) R.color.kb_app_color_45 else R.color.kb_app_color
        okBtn.background = createRoundedDrawable(
            ContextCompat.getColor(mContext, bgColor),
            DensityUtils.dp2px(okBtn.context, 17.5f).toFloat()
        )
    }
}
