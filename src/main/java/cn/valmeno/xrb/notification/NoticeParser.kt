/*
 * Turns a NoticeDTO into the two styled lines of a notification entry: an operation line, which is
 * the operator's name followed by a phrase chosen by operationType, and a bold summary line taken
 * mostly from the first entry of param. Values from param are appended in bold through the
 * appendText extension. For type 207, a user id is resolved to a name through UserService, which
 * is fetched lazily from ServiceRouter with the token given at construction. The same token is
 * compared with the notice's accountId to choose wording for the invitation types.
 */
package cn.valmeno.xrb.notification

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.notification.sdk.NoticeDTO
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService

class NoticeParser(private val serviceToken: String) {

    /**
     * The service is looked up on first access to userService, not at construction, using the
     * constructor's token.
     */
    private val userServiceLazy = lazy {
        ServiceRouter.getService(serviceToken, UserService::class.java)
    }

    private val userService: UserService
        get() = userServiceLazy.value

    /**
     * Keyed by user id; the code below only stores placeholder entries here, for ids the service
     * returned no user for.
     */
    private val userCache = HashMap<String, UserDTO>()

    /**
     * A synchronous call, so on a cache miss it blocks the calling thread; only operation type 207
     * uses it.
     */
    private fun getUserDTO(userId: String): UserDTO {
        return userCache[userId] ?: userService.obtainUsersSync(listOf(userId)).let {
            if (it.isNullOrEmpty()) {
                // An empty or null result gives a placeholder user named as a deregistered
                // account, cached so the id is not fetched again; a found user is returned without
                // caching, so each later lookup of that id calls the service again.
                UserDTO(userId).apply {
                    name = "[帐号已注销]"
                    userCache[userId] = this
                }
            } else {
                it[0]
            }
        }
    }

    fun getServiceToken(): String = serviceToken

    /**
     * 生成操作栏的文本
     */
    fun buildOperateText(operateName: String, noticeDTO: NoticeDTO): CharSequence {
        // The whole operator name is bold; an empty name gives an empty builder with no span, so
        // the phrase then starts with its leading space.
        val info = SpannableStringBuilder(operateName).also {
            if (operateName.isNotEmpty()) {
                it.setSpan(StyleSpan(Typeface.BOLD), 0, operateName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // Most branches append a phrase after the bold name; branches that call clear() first drop
        // the name and build a standalone sentence instead.
        when (noticeDTO.operationType) {
            1 -> info.append(" 归档了看板")
            2 -> info.append(" 恢复了看板")
            3 -> info.append(" 邀请了你加入看板")
            4 -> info.append(" 将你从看板中移除")
            218 -> info.append(" 将你加入卡片")
            210 -> info.append(" 将你从卡片中移除")
            106 -> info.append(" 完成了卡片")
            23 -> info.append(" 通过导入创建了新卡片并将你加入卡片 ")
            7 -> info.append(" 删除了看板")
            34 -> info.append(" 取消删除看板")
            108 -> info.append(" 归档了卡片")
            109 -> info.append(" 恢复了卡片")
            110 -> info.append(" 评论了卡片")
            24 -> info.append(" 通过飞书链接加入看板")
            25 -> info.append(" 将你设为看板管理员")
            26 -> info.append(" 将你设为看板普通成员")
            27 -> info.append(" 将你设为看板观察员")
            202 -> {
                info.append(" 增加了附件 ")
                appendParam(info, noticeDTO.param, index = 1)
            }
            205 -> {
                info.append(" 增加了标签 ")
                appendParam(info, noticeDTO.param, index = 1)
            }
            207 -> {
                info.append(" 增加了成员 ")
                noticeDTO.param?.let {
                    if (it.size > 1) {
                        // param[1] holds a user id shown as a bold display name; e.g. param
                        // ["Board", "u42"] appends the name of user u42.
                        info.appendText(getUserDTO(it[1]).name)
                    }
                }
            }
            103 -> {
                info.append(" 设置到期日为 ")
                noticeDTO.param?.let {
                    if (it.size > 1) {
                        // param[1] must be a numeric timestamp string, as formatTime parses it
                        // with toLong.
                        info.appendText(formatTime(it[1]))
                    }
                }
            }
            104 -> {
                info.append(" 更改到期日为 ")
                noticeDTO.param?.let {
                    if (it.size > 1) {
                        info.appendText(formatTime(it[1]))
                    }
                }
            }
            214 -> {
                info.append(" 将清单项 ")
                appendParam(info, noticeDTO.param, 1)
                info.append(" 标记为未完成")
            }
            213 -> {
                info.append(" 完成了清单项 ")
                appendParam(info, noticeDTO.param, 1)
            }
            228 -> {
                info.append(" 将清单项 ")
                appendParam(info, noticeDTO.param, 1)
                info.append(" 分配给了你")
            }
            229 -> {
                info.append(" 取消了 你的 清单项")
                appendParam(info, noticeDTO.param, 1)
            }
            230 -> {
                info.append(" 设置了清单项 ")
                appendParam(info, noticeDTO.param, 1)
                info.append(" 的到期日为 ")

                noticeDTO.param?.let {
                    if (it.size > 2) {
                        // Here the date is param[2], since param[1] is the checklist item name, so
                        // at least three entries are needed.
                        info.appendText(DateUtil.formatRelativeDateTime(it[2].toLong()))
                    }
                }
            }
            232 -> {
                info.append(" 更改了清单项 ")
                appendParam(info, noticeDTO.param, 1)
                info.append(" 的到期日为 ")

                noticeDTO.param?.let {
                    if (it.size > 2) {
                        info.appendText(DateUtil.formatRelativeDateTime(it[2].toLong()))
                    }
                }
            }
            233 -> {
                info.clear()
                info.append("清单项")
                appendParam(info, noticeDTO.param, 1)
                info.append(" 即将到期 ")
            }
            221 -> {
                info.append(" 在评论中@了你 ")
                appendParam(info, noticeDTO.param, index = 1)
            }
            220 -> {
                info.append(" 评论了卡片 ")
                appendParam(info, noticeDTO.param, index = 1)
            }
            18 -> info.append(" 删除了卡片")
            208 -> info.append(" 加入了卡片")
            19 -> {
                info.append(" 通过你的邀请")
                // A null list or one with fewer than two entries gives an empty role, so only the
                // value "observer" adds the role phrase.
                val role = noticeDTO.param?.let { if (it.size > 1) it[1] else "" } ?: ""
                if (role == "observer") {
                    info.append("以观察员角色")
                }
                info.append("加入了看板")
            }
            20 -> {
                info.clear()
                info.append("你分享的看板存在违规内容，已被禁止分享 ")
            }
            224 -> {
                info.append(" 添加了关联 ")
                appendParam(info, noticeDTO.param, index = 1)
            }
            225 -> {
                info.append(" 添加了关联 ")
                appendParam(info, noticeDTO.param, index = 1)
            }
            217 -> {
                info.clear()
                info.append("卡片即将到期")
            }
            292 -> {
                info.clear()
                info.append("Hi~新人福利已到账")
            }
            293 -> {
                info.clear()
                // Equality with serviceToken selects the text for the registered user themselves;
                // otherwise the reader is addressed as the inviter.
                if (noticeDTO.accountId == serviceToken) {
                    info.append("Hi~新人福利已到账")
                } else {
                    info.append("你邀请的好友 ").appendText(operateName).append(" 已注册成功")
                }
            }
            294 -> {
                info.clear()
                info.append("你邀请的好友 ").appendText(operateName).append(" 完成了全部新人任务")
            }
            301 -> {
                info.clear()
                appendParam(info, noticeDTO.param, 1)
            }
            else -> {
                info.clear()
                info.append("客户端版本太低，请更新到最新版本查看")
            }
        }
        return info
    }

    /**
     * Appends param[index] in bold only when the list exists and is long enough; otherwise nothing
     * is added, and the phrase stays without its object.
     */
    private fun appendParam(
        info: SpannableStringBuilder,
        param: List<String>?,
        index: Int
    ) {
        param?.let {
            if (it.size > index) info.appendText(it[index])
        }
    }

    /**
     * 生成摘要的文本
     */
    fun buildSummaryText(noticeDTO: NoticeDTO): CharSequence {
        // Both grouped branches take param[0]; a null list gives an empty summary, but an empty
        // non-null list makes get(0) throw IndexOutOfBoundsException.
        val summary = when (noticeDTO.operationType) {
            1, 2, 3, 4,
            103, 104,
            207, 208,
            213, 214,
            217, 218,
            220, 221,
            224, 225
            -> noticeDTO.param?.get(0) ?: ""
            7, 18, 19, 20, 23, 24, 25, 26, 27, 34,
            106, 108, 109, 110,
            202, 205, 210,
            228, 229, 230, 231, 232, 233,
            301
            -> noticeDTO.param?.get(0) ?: ""
            292 -> "点击解锁新人任务"
            293 -> {
                if (noticeDTO.accountId == serviceToken) "点击解锁新人任务" else "恭喜获得高级版7天"
            }
            294 -> "恭喜获得高级版7天"
            else -> ""
        }
        // A non-empty summary is bold as a whole; types that match no branch yield empty text with
        // no span.
        val summarySB = SpannableStringBuilder(summary)
        if (summary.isNotEmpty()) {
            summarySB.setSpan(StyleSpan(Typeface.BOLD), 0, summary.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return summarySB
    }

    /**
     * 追加文本，后面追加的文本将会有加粗效果
     *
     * @param text 追加的文本
     */
    private fun SpannableStringBuilder.appendText(text: CharSequence): SpannableStringBuilder {
        // The span covers only the appended range: e.g. a builder of length 5 plus a 3-character
        // text gives end 8 and start 5.
        this.append(text)
        if (text.isNotEmpty()) {
            val end = this.length
            val start = end - text.length
            setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    private fun formatTime(time: String): String {
        // Non-numeric input makes toLong throw NumberFormatException.
        return DateUtil.formatRelativeDateTime(time.toLong())
    }
}
