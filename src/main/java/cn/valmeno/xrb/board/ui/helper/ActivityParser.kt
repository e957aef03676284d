/*
 * Turns one ActivityVO into a styled CharSequence that reads as a sentence. describeActivity
 * covers board, list and card events. describeActivityDetail covers the events shown for a single
 * card, worded with "此卡片". Both start from the operator name set in bold, branch on operationType,
 * and add fixed phrases plus bold values taken from activityVO.param by position. Positional
 * values go through appendListItem or appendBoldText, and user ids are turned into names by
 * findUser, which queries the lazily resolved BoardDbOperationService. Each call builds its own
 * builder, so the lazy service is the only state shared between calls.
 */
package cn.valmeno.xrb.board.ui.helper

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.ui.domain.ActivityVO
import cn.valmeno.xrb.user.sdk.UserDTO

/**
 * serviceToken is only captured by the lazy initializer below; constructing a parser performs no
 * lookup.
 */
class ActivityParser(serviceToken: String) {

    /**
     * Resolved through ServiceRouter on the first findUser call, then reused for the parser's
     * lifetime; Kotlin's default lazy is synchronized, so concurrent first calls resolve it once.
     */
    private val dbOperationService by lazy {
        ServiceRouter.getService(
            serviceToken,
            BoardDbOperationService::class.java
        )
    }

    /**
     * The result is the builder itself, so callers get the spans along with the text; every
     * positional value is checked against the list size before use, so a short or null param list
     * only shortens the sentence.
     */
    fun describeActivity(operateName: String, activityVO: ActivityVO): CharSequence {
        // The operator name opens every sentence, and the fixed phrases below begin with a space
        // so they follow it directly.
        val sb = SpannableStringBuilder(operateName)
        // The check avoids placing a bold span on an empty name at position 0.
        if (operateName.isNotEmpty()) {
            sb.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                operateName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The integer codes are matched against literal values, and an unlisted code falls to the
        // else branch; branch order does not matter because the values are distinct.
        when (activityVO.operationType) {
            5 -> { // 创建看板
                sb.append(" 创建了看板")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            6 -> { // 选择了看板
                sb.append(" 选择了")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            8 -> { // 复制并创建看板
                sb.append(" 从其他看板复制并创建了看板 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            9 -> { //更改看板名字
                sb.append(" 更改看板名字为 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            10 -> { //更改看板描述
                sb.append(" 更改看板描述为 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            11 -> { // 设置列表的名字
                sb.append(" 更改列表 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
                // param[1] is the new list name; with a one-element list the sentence ends at "
                // 的名字为 " with nothing after it.
                sb.append(" 的名字为 ")
                activityVO.param?.let {
                    if (it.isNotEmpty() && it.size > 1) {
                        appendBoldText(sb, it[1])
                    }
                }
            }
            12 -> { // 增加了列表
                sb.append(" 增加了列表 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            13 -> { // 通过复制增加了列表
                sb.append(" 通过复制在看板上创建了列表 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            14 -> { // 移动了列表
                sb.append(" 移动了列表 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            15 -> { // 归档了列表
                sb.append(" 归档了列表 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            16 -> { // 恢复看板中的列表
                sb.append(" 恢复了列表 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
                // The trailing phrase is appended even when param is null or empty, so the
                // sentence keeps its shape without the list name.
                sb.append(" 到看板")
            }
            17 -> { // 删除了列表
                sb.append(" 删除了列表 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            18 -> { // 删除了卡片
                sb.append(" 删除了卡片 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            // Label events use appendListItem, which also skips a label name that is an empty
            // string instead of appending nothing in bold.
            21 -> { // 从看板中删除该标签
                sb.append(" 从看板中删除了标签 ")
                appendListItem(sb, activityVO.param, 0)
            }
            22 -> { // 在看板中增加该标签
                sb.append(" 在看板中增加了标签 ")
                appendListItem(sb, activityVO.param, 0)
            }
            33 -> { // 在看板中编辑了标签
                sb.append(" 在看板中编辑了标签  ")
                appendListItem(sb, activityVO.param, 0)
            }
            // param[0] is the number of new lists and param[1] the number of new cards; for
            // example ["2","5"] gives "…导入创建了2个新列表，5个新卡片" with both numbers bold.
            23 -> { // 通过导入创建了列表和卡片
                sb.append(" 通过导入创建了")
                appendListItem(sb, activityVO.param, 0)
                sb.append("个新列表，")
                appendListItem(sb, activityVO.param, 1)
                sb.append("个新卡片")
            }
            24 -> { // 用户通过飞书加入到看板
                sb.append(" 通过飞书链接加入看板")
            }
            1 -> { // 用户归档了看板
                sb.append(" 归档了此看板")
            }
            2 -> { // 用户恢复了看板
                sb.append(" 恢复了此看板")
            }
            30 -> { // 开启看板保护模式
                sb.append(" 开启了看板保护模式")
            }
            31 -> { // 关闭看板保护模式
                sb.append(" 关闭了看板保护模式")
            }
            25 -> { // 用户设置admin为看板管理员
                sb.append(" 将 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        // param[0] is a user id, not a name; findUser makes one service query for
                        // it, and an unknown id still yields the placeholder name.
                        appendBoldText(sb, findUser(it[0]).name)
                    }
                }
                sb.append(" 设为看板管理员")
            }
            26 -> { // 用户设置admin为看板普通成员
                sb.append(" 将 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, findUser(it[0]).name)
                    }
                }
                sb.append(" 设为看板普通成员")
            }
            27 -> { // 用户设置admin为看板观察员
                sb.append(" 将 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, findUser(it[0]).name)
                    }
                }
                sb.append(" 设为看板观察员")
            }
            // Codes 3 and 19 share one wording: param[0] is the invited user id and param[1] an
            // optional role.
            3, 19 -> { // 邀请成员加入看板
                // A missing second element becomes "", which selects the plain " 加入看板" suffix;
                // only the exact string "observer" selects the observer wording.
                val role = activityVO.param?.getOrNull(1) ?: ""
                val extendRoleDesc = if (role == "observer")
                    " 以观察员角色加入看板" else " 加入看板"
                sb.append(" 邀请了 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, findUser(it[0]).name)
                    }
                }
                // extendRoleDesc already starts with a space, and the template adds one more
                // before it.
                sb.append(" $extendRoleDesc")
            }
            4 -> { // 成员离开或被移出看板
                // param[0] 为离开或被移除的用户 Id
                val leaveUserId = activityVO.param?.getOrNull(0)
                // getOrNull(0) gives null both for a null list and for an empty one, so either
                // case takes the else branch.
                if (leaveUserId != null) {
                    // When the actor id equals param[0], the user left on their own; otherwise the
                    // operator removed that user and the removed user's name is looked up.
                    if (activityVO.accountId == leaveUserId) {
                        sb.append(" 离开了看板")
                    } else {
                        sb.append(" 将 ")
                        appendBoldText(sb, findUser(leaveUserId).name)
                        sb.append(" 从看板移除")
                    }
                } else {
                    // clear() drops the operator name and its bold span, so this branch's sentence
                    // does not begin with the operator.
                    sb.clear()
                    activityVO.param?.let {
                        if (it.isNotEmpty()) {
                            appendBoldText(sb, findUser(it[0]).name)
                        }
                    }
                    sb.append(" 离开了看板")
                }
            }

            // The text names the list (param[1]) before the card (param[0]), so positions are read
            // out of order; ["Card B","List A"] gives "… 在列表 List A 创建了卡片 Card B".
            101 -> { // 在 列表A 创建了卡片B
                sb.append(" 在列表 ")
                appendListItem(sb, activityVO.param, 1)
                sb.append(" 创建了卡片 ")
                appendListItem(sb, activityVO.param, 0)
            }
            // param holds the card, the source list and the target list in that order; each is
            // appended only if the list is long enough, and the connecting phrases always appear.
            102 -> { // 卡片C 从列表A 移动到列表B
                sb.append(" 将卡片 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
                sb.append(" 从列表 ")
                activityVO.param?.let {
                    if (it.isNotEmpty() && it.size > 1) {
                        appendBoldText(sb, it[1])
                    }
                }
                sb.append(" 移动到列表 ")
                activityVO.param?.let {
                    if (it.isNotEmpty() && it.size > 2) {
                        appendBoldText(sb, it[2])
                    }
                }
            }
            103 -> { // 用户设置卡片A 的到期日为B
                sb.append(" 设置了卡片 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
                sb.append(" 的到期日为 ")
                activityVO.param?.let {
                    if (it.isNotEmpty() && it.size > 1) {
                        val dueDate = it[1]
                        // param[1] must be a decimal long string; toLong() throws
                        // NumberFormatException otherwise, and the exception leaves this method.
                        appendBoldText(sb, DateUtil.formatRelativeDateTime(dueDate.toLong()))
                    }
                }
            }
            104 -> { // 更改卡片A 的到期日为B
                sb.append(" 更改了卡片 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
                sb.append(" 的到期日为 ")
                activityVO.param?.let {
                    if (it.isNotEmpty() && it.size > 1) {
                        val dueDate = it[1]
                        appendBoldText(sb, DateUtil.formatRelativeDateTime(dueDate.toLong()))
                    }
                }
            }
            // Only the card name is used here; no date is read for a removal.
            105 -> { // 移除卡片A 的到期日
                sb.append(" 移除了卡片 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
                sb.append(" 的到期日")
            }
            108 -> { // 归档了卡片A
                sb.append(" 归档了卡片 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            106 -> { // 完成了卡片A
                sb.append(" 完成了卡片 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            107 -> { // 用户标记卡片A 未完成
                sb.append(" 将卡片 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
                sb.append(" 标记为未完成")
            }
            109 -> { //用户将卡片A恢复到了看板
                sb.append(" 将卡片 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
                sb.append(" 恢复到了看板")
            }
            110 -> { //用户评论了卡片
                sb.append(" 评论了卡片 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, it[0])
                    }
                }
            }
            111 -> { // 在列表A 复制创建卡片B
                sb.append(" 通过复制在列表 ")
                appendListItem(sb, activityVO.param, 1)
                sb.append(" 创建了卡片 ")
                appendListItem(sb, activityVO.param, 0)
            }
            112 -> { //在完成的列表中自动创建卡片
                sb.append(" 在完成卡片后自动创建了卡片  ")
                appendListItem(sb, activityVO.param, 0)
            }
            else -> {
                // Unlisted codes get a prompt to update the client, placed right after the bold
                // operator name with no separating space.
                sb.append("客户端版本太低，请更新到最新版本查看")
            }
        }

        // Spans set above stay in the returned builder, so a TextView shows the bold parts without
        // extra work.
        return sb
    }

    // 活动详情动态描述
    fun describeActivityDetail(operateName: String, activityVO: ActivityVO): CharSequence {
        // Covers the codes shown in a card's own detail view; shared codes such as 101 to 111 are
        // worded differently from describeActivity, and 201 and above appear only here.
        val sb = SpannableStringBuilder(operateName)
        if (operateName.isNotEmpty()) {
            sb.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                operateName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // 112 and 234 produce identical text.
        when (activityVO.operationType) {
            112 -> { // 在完成的列表中自动创建卡片
                sb.append(" 在完成卡片后自动创建了卡片  ")
                appendListItem(sb, activityVO.param, 0)
            }
            234 -> { // 在完成的列表中自动创建卡片
                sb.append(" 在完成卡片后自动创建了卡片  ")
                appendListItem(sb, activityVO.param, 0)
            }
            101 -> { // 在 列表A 创建了卡片B
                sb.append(" 在列表 ")
                appendListItem(sb, activityVO.param, 1)
                sb.append(" 创建了此卡片 ")
                appendListItem(sb, activityVO.param, 0)
            }
            // param[0], the card name, is not used, because the sentence refers to "此卡片"; param[1]
            // and param[2] are the source and target lists.
            102 -> { // 此卡片C 从列表A 移动到列表B
                sb.append(" 将此卡片从列表 ")
                appendListItem(sb, activityVO.param, 1)
                sb.append(" 移动到了 ")
                appendListItem(sb, activityVO.param, 2)
            }
            103 -> { // 用户设置卡片的到期日为datetime
                sb.append(" 设置到期日为 ")
                activityVO.param?.let {
                    if (it.size > 1) {
                        // Here only it.size > 1 is checked; a non-numeric param[1] throws from
                        // toLong() as in the other date branches.
                        val dueDateTime = it[1].toLong()
                        appendBoldText(sb, DateUtil.formatRelativeDateTime(dueDateTime))
                    }
                }
            }
            104 -> { //用户更改卡片的到期日
                sb.append(" 更改到期日为 ")
                activityVO.param?.let {
                    if (it.size > 1) {
                        val dueDateTime = it[1].toLong()
                        appendBoldText(sb, DateUtil.formatRelativeDateTime(dueDateTime))
                    }
                }
            }
            105 -> { //用户移除卡片的到期日
                sb.append(" 移除了到期日")
            }
            106 -> { //用户完成了卡片
                sb.append(" 将此卡片标记为已完成")
            }
            107 -> { //用户将卡片标记为未完成
                sb.append(" 将此卡片标记为未完成")
            }
            108 -> { //用户归档了卡片
                sb.append(" 将此卡片进行了归档")
            }
            109 -> { //用户将卡片恢复到了看板
                sb.append(" 将此卡片恢复到看板")
            }
            110 -> { //批注事件
                // Only param[1] is appended, with no verb phrase, so the bold text directly
                // follows the operator name.
                appendListItem(sb, activityVO.param, 1)
            }
            111 -> { // 在列表A 复制创建卡片B
                sb.append(" 通过复制在列表 ")
                appendListItem(sb, activityVO.param, 1)
                sb.append(" 创建了卡片 ")
                appendListItem(sb, activityVO.param, 0)
            }
            201 -> { // 将此卡片名字更改为 xxx
                sb.append(" 将此卡片名字更改为 ")
                appendListItem(sb, activityVO.param, 0)
            }
            202 -> { // 增加了附件 XXX
                sb.append(" 增加了附件 ")
                appendListItem(sb, activityVO.param, 0)
            }
            203 -> { // 删除了附件 XXX
                sb.append(" 删除了附件 ")
                appendListItem(sb, activityVO.param, 0)
            }
            204 -> { // 描述变更 xxx
                // The code tells an update from a deletion by whether param[0] is empty: ["new
                // text"] gives " 更新描述为 new text", [""] gives " 删除了描述".
                val param = activityVO.param
                // A null or empty param list appends nothing, leaving only the operator name.
                if (!param.isNullOrEmpty()) {
                    val desc = param[0]
                    if (desc.isNullOrEmpty()) {
                        sb.append(" 删除了描述")
                    } else {
                        sb.append(" 更新描述为 ")
                        appendListItem(sb, activityVO.param, 0)
                    }
                }
            }
            205 -> { // 增加了标签
                sb.append(" 增加了标签 ")
                appendListItem(sb, activityVO.param, 0)
            }
            206 -> { // 移除了标签 XXX
                sb.append(" 移除了标签 ")
                appendListItem(sb, activityVO.param, 0)
            }
            207 -> { // 增加了成员 xxx
                sb.append(" 增加了成员 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, findUser(it[0]).name)
                    }
                }
            }
            208 -> { // 加入了卡片
                sb.append(" 加入了卡片")
            }
            209 -> { // 离开了卡片
                sb.append(" 离开了卡片 ")
            }
            210 -> { // 移除了成员 xxx
                sb.append(" 移除了成员 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendBoldText(sb, findUser(it[0]).name)
                    }
                }
            }
            211 -> { // 增加了清单项
                sb.append(" 增加了清单项 ")
                appendListItem(sb, activityVO.param, 0)
            }
            212 -> { // 删除了清单项 xxx
                sb.append(" 删除了清单项 ")
                appendListItem(sb, activityVO.param, 0)
            }
            213 -> { // 完成了清单项 xxx
                sb.append(" 完成了清单项 ")
                appendListItem(sb, activityVO.param, 0)
            }
            214 -> { // 标记未完成 xxx
                sb.append(" 将清单项 ")
                appendListItem(sb, activityVO.param, 0)
                sb.append(" 标记为未完成")
            }
            215 -> { // 增加了清单
                sb.append(" 增加了清单 ")
                appendListItem(sb, activityVO.param, 0)
            }
            216 -> { // 删除了清单 xxx
                sb.append(" 删除了清单 ")
                appendListItem(sb, activityVO.param, 0)
            }
            222 -> { // 通过导入在列表 xxx 创建卡片 xxx
                sb.append(" 通过导入在列表 ")
                appendListItem(sb, activityVO.param, 1)
                sb.append(" 创建了卡片 ")
                appendListItem(sb, activityVO.param, 0)
            }
            223 -> { // 通过复制在列表 xxx 创建卡片 xxx
                sb.append(" 通过复制在列表 ")
                appendListItem(sb, activityVO.param, 1)
                sb.append(" 创建了卡片 ")
                appendListItem(sb, activityVO.param, 0)
            }
            224 -> { // 添加了关联 xxx
                sb.append(" 添加了关联  ")
                appendListItem(sb, activityVO.param, 0)
            }
            225 -> { // 添加了关联 xxx
                sb.append(" 添加了关联  ")
                appendListItem(sb, activityVO.param, 0)
            }
            226 -> { // 移除了关联 xxx
                sb.append(" 移除了关联  ")
                appendListItem(sb, activityVO.param, 0)
            }
            227 -> { // 移除了关联 XXX
                sb.append(" 移除了关联  ")
                appendListItem(sb, activityVO.param, 0)
            }
            // param[0] is the checklist item text and param[1] the assignee's user id, which is
            // resolved through findUser.
            228 -> { // 将清单项 xxx 分配给了 B
                sb.append(" 将清单项 ")
                appendListItem(sb, activityVO.param, 0)
                sb.append(" 分配给了 ")
                activityVO.param?.let {
                    if (it.size > 1) {
                        appendBoldText(sb, findUser(it[1]).name)
                    }
                }
            }
            // The assignee's name comes before the item, while param keeps the item at position 0
            // and the user id at position 1.
            229 -> { // 取消了 B的 清单项xxx
                sb.append(" 取消了 ")
                activityVO.param?.let {
                    if (it.size > 1) {
                        appendBoldText(sb, findUser(it[1]).name)
                    }
                }
                sb.append("的 ")
                sb.append("清单项")
                appendListItem(sb, activityVO.param, 0)
            }
            // For codes 230 to 232, param[0] is the checklist item and param[1] a date value; the
            // outer isNotEmpty check repeats the bounds check appendListItem already makes.
            230 -> { // 用户设置了清单 xxx 的到期日为 xxx
                sb.append(" 设置了清单项 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendListItem(sb, activityVO.param, 0)
                    }
                }
                sb.append(" 的到期日为 ")
                activityVO.param?.let {
                    if (it.size > 1) {
                        val dueDateTime = it[1].toLong()
                        appendBoldText(sb, DateUtil.formatRelativeDateTime(dueDateTime))
                    }
                }
            }
            // This branch still shows the date in param[1] when one is present, after " 的到期日 ".
            231 -> { // 用户移除了清单 xxx 的到期日
                sb.append(" 移除了清单项 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendListItem(sb, activityVO.param, 0)
                    }
                }
                sb.append(" 的到期日 ")
                activityVO.param?.let {
                    if (it.size > 1) {
                        val dueDateTime = it[1].toLong()
                        appendBoldText(sb, DateUtil.formatRelativeDateTime(dueDateTime))
                    }
                }
            }
            232 -> { // 用户更改了清单 xxx 的到期日为B
                sb.append(" 更改了清单项 ")
                activityVO.param?.let {
                    if (it.isNotEmpty()) {
                        appendListItem(sb, activityVO.param, 0)
                    }
                }
                sb.append(" 的到期日为 ")
                activityVO.param?.let {
                    if (it.size > 1) {
                        val dueDateTime = it[1].toLong()
                        appendBoldText(sb, DateUtil.formatRelativeDateTime(dueDateTime))
                    }
                }
            }
            else -> { // 未知类型
                // Shares the fallback text of describeActivity, so an unknown code reads the same
                // in both views.
                sb.append("客户端版本太低，请更新到最新版本查看")
            }
        }

        return sb
    }

    /**
     * 拼加动态中的附加项，比如卡片名字，列表名字或用户名字等
     */
    private fun appendListItem(sb: SpannableStringBuilder, list: List<String>?, index: Int) {
        // Nothing is appended if the list is null, the index is out of range, or the element is an
        // empty string; for example, index 2 on a two-element list is skipped.
        list?.let {
            if (it.size > index && it[index].isNotEmpty()) {
                appendBoldText(sb, it[index])
            }
        }
    }

    /**
     * 拼加带深色样式的文字
     */
    private fun appendBoldText(sb: SpannableStringBuilder, text: CharSequence): CharSequence {
        sb.append(text)
        // Empty text is still passed to append, but no zero-length span is created for it.
        if (text.isNotEmpty()) {
            sb.setSpan(
                StyleSpan(Typeface.BOLD),
                sb.length - text.length,
                sb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The return value is sb itself; every caller ignores it and relies on the in-place
        // change.
        return sb
    }

    /**
     * Makes one service query per call, with no cache, so a sentence that names several users
     * makes several lookups.
     */
    private fun findUser(userId: String): UserDTO {
        // The id is wrapped in a one-element list because listUsers takes a list; only the first
        // result is used.
        val users = dbOperationService.listUsers(mutableListOf(userId))
        // A null or empty result yields a new UserDTO holding the id and a placeholder name, so
        // callers always get a name to show and never get null.
        return if (users.isNullOrEmpty()) UserDTO(userId).apply {
            name = "[帐号已注销]"
        }
        else users[0]
    }
}
