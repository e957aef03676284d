package cn.valmeno.xrb.board.ui.widget

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.ui.helper.PayBannerPopupHelper
import cn.valmeno.xrb.board.service.model.db.AttachmentDO2
import cn.valmeno.xrb.board.ui.activity.CardMemberActivity
import cn.valmeno.xrb.board.ui.domain.UserVO
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2
import cn.valmeno.xrb.user.sdk.PayService
import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.msg.mo.kanban.CheckGmtDeadline
import im.valmeno.xrb.msg.mo.kanban.CheckMember

/**
 * @ 成员输入：the watcher the card's to-do item fields share. An "@" typed into an item opens the
 * member chooser (a paid feature, CARD_TODO_AT; on the free plan the upsell shows instead); the
 * chosen member is written after the "@" as a mention. An item's mentions and date spans are read
 * back as its members and deadlines.
 */
class AtTextWatcherModel(
    val activity: AppCompatActivity,
    private var boardId: String,
    private val cardId: String?,
    private val themeColor: Int,
    private val serviceToken: String,
    private val recyclerView: RecyclerView,
) {
    /** The item field the "@" was typed into, and where. */
    private var atField: EditText? = null
    private var atIndex = -1

    private val facade: CardDetailFacadeV2 by lazy {
        ViewModelProvider(activity, CardDetailFacadeV2.ViewModeFactory(serviceToken)).get(CardDetailFacadeV2::class.java)
    }

    fun setBoardId(boardId: String) {
        this.boardId = boardId
    }

    val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (count == 1 && s[start] == '@') {
                onAtTyped(start)
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    private fun onAtTyped(index: Int) {
        val field = recyclerView.findFocus() as? EditText ?: return
        if (!ServiceRouter.getService(serviceToken, PayService::class.java).isFeatureAvailable(PayFeatures.CARD_TODO_AT)) {
            PayBannerPopupHelper.showPayBanner(activity, serviceToken, PayFeatures.CARD_TODO_AT)
            return
        }
        atField = field
        atIndex = index
        // the field loses focus while the chooser is open: that is no end of editing
        facade.setSkipSave(true)
        val intent = Intent(activity, CardMemberActivity::class.java)
            .putExtra("boardId", boardId)
            .putExtra("cardId", cardId)
            .putExtra("boardThemeColor", themeColor)
            .putExtra("showKanbanAndCard", false)
        activity.startActivityForResult(intent, REQUEST_CODE_AT)
    }

    /** The chosen member comes back to the field the "@" was typed into. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE_AT) return
        facade.setSkipSave(false)
        val field = atField ?: return
        atField = null
        val user = data?.getParcelableExtra<UserVO>("key_choose_card_member")
        if (resultCode != Activity.RESULT_OK || user == null || atIndex >= field.text.length) return
        val text = SpannableStringBuilder(field.text).insert(atIndex + 1, user.name + " ")
        field.setText(addMention(text, themeColor, user.accountId, atIndex, atIndex + 1 + user.name.length))
        field.setSelection(atIndex + user.name.length + 2)
        field.requestFocus()
    }

    fun extractMembers(text: CharSequence): List<CheckMember> =
        SpannableString(text).getSpans(0, text.length, MentionSpan::class.java).map { CheckMember(it.getAccountId()) }.distinct()

    fun extractDeadlines(text: CharSequence): List<CheckGmtDeadline> =
        SpannableString(text).getSpans(0, text.length, TimeClickSpan::class.java).map { CheckGmtDeadline(it.getGmtDeadline()) }

    /** An item's text followed, where it has attachments, by their spans. */
    fun buildSpannable(
        body: String,
        position: Int,
        fileSpannable: SpannableString,
        fileList: MutableList<AttachmentDO2?>,
        imgList: MutableList<AttachmentDO2?>,
        isHaveAttach: Boolean,
    ): SpannableStringBuilder {
        val text = SpannableStringBuilder(body)
        if (isHaveAttach) {
            text.append(fileSpannable)
        }
        return text
    }

    companion object {
        const val REQUEST_CODE_AT = 514
    }
}
