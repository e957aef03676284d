/*
 * Defines a fixed catalogue of error conditions, each pairing an integer code with an optional
 * user-facing message. Codes are neither unique nor in numeric order, and both positive and
 * negative values appear in the same groups. Because of this, comparing constants and comparing
 * their codes can give different answers. The companion builds a code-to-entry map from values(),
 * which follows declaration order, so that order decides which entry a shared code resolves to.
 */
package im.valmeno.xrb

/**
 * Only code is required. message defaults to null, so an entry written with just a code, even with
 * a trailing comma after it, carries no text.
 */
enum class ErrorCode(
    val code: Int,
    val message: String? = null,
){

    /**
     * The blank lines only group entries visually. Nothing checks that a new code fits its
     * neighbours or is not already taken.
     */
    PHONE_IS_ALREADY_IN_USE(50101, "当前手机号已使用"),
    SEND_SMS_IS_FREQUENT(50102, "短信发送过于频繁，请一分钟后再试"),
    VERIFICATION_CODE_FAIL(50103, "验证码错误"),
    VERIFICATION_CODE_EXPIRE(50104, "验证码已过期"),
    WX_NUMBER_IS_ALREADY_IN_USE(50105, "微信号已绑定其他帐号"),
    BANLI_NUMBER_IS_ALREADY_IN_USE(50106, "此板栗号已经被使用"),
    ACCOUNT_NOT_EXIST_CAN_NOT_WX_LOGIN(50107, "当前微信号还没绑定任何帐号，请用手机号登录后进行绑定"),
    WX_CODE_EXPIRE(50108, "微信登录信息过期失效"),
    ACCOUNT_HAVE_KANBAN_CAN_NOT_DELETE(50109, "帐号下还有关联的看板，不能注销"),
    PHONE_IS_ALREADY_BIND_FEISHU(50110, "该手机号已绑定飞书其他团队，是否解绑，并重新绑定至当前团队？"),
    SEND_SMS_IS_RUN_OUT(50111, "短信发送过于频繁，请一天后再试"),
    ACCOUNT_NOT_PAY(50112, "帐户未付费"),
    ACCOUNT_HAVE_TRASH_KANBAN_CAN_NOT_DELETE(50113, "帐号下还有关联的回收站看板，不能注销"),
    ACCOUNT_PASSWORD_ERRORS_RUN_OUT(50114, "密码频繁错误，请十分钟后再试"),
    ACCOUNT_PASSWORD_ERROR(50115, "密码错误，请重试"),
    ACCOUNT_NOT_BIND_PHONE(50116, "当前账号未绑定手机号"),
    ACCOUNT_QR_LOGIN_AUTH_ERROR(50117, "认证错误！请刷新二维码"),
    ACCOUNT_QR_LOGIN_EXPIRE(50118, "二维码过期！请刷新二维码"),

    PHONE_IS_NOT_VALID(50201, "手机号码无效"),
    BANLI_NUMBER_IS_VALID(50202, "板栗号格式不正确"),
    REPORT_MESSAGE_IS_OVER_LIMIT(50203, "举报内容超过512个字"),

    KANBAN_GROUP_NAME_EXIST(50208, "分组名称不可重复"),
    USER_DEVICE_INVALID(50301, "当前设备已被其他帐号使用"),

    KANBAN_ADMIN_COUNT_MIN(52001, "看板至少需要一个管理员"),
    KANBAN_ADMIN_COUNT_MAX(52002, "看板最多支持3个管理员"),
    FEISHU_DOCS_ADMIN_UPDATE_NO_PERMISSION(53101, "本看板已关联云文档，此成员是文档所有者，请此成员前往云文档移交文档所有权"),
    CLASSIC_TEMPLATE_NOT_FOUND(50204, "该看板正在更新，暂不可用，再试试其它的吧~"),
    AISLE_TEMPLATE_NOT_FOUND(50205, "该看板正在更新，暂不可用，再试试其它的吧~"),

    WX_BOUND_CURRENT_ACCOUNT_NOT_MATCH(50206, "当前帐号绑定的微信号不匹配"),
    EXCEL_IMPORT_MAX_LIMIT(50207, "导入的条数最大不能超过500条"),

    /**
     * CLIENT_VERSION_ARE_NOT_ALLOW reuses 50301 from USER_DEVICE_INVALID above. The two stay
     * distinct constants with different ordinals, but they cannot be told apart by code.
     */
    CLIENT_VERSION_ARE_NOT_ALLOW(50301, "客户端版本太低，请升级到最新版"),
    CLIENT_FREQUENT_OPERATION(50302, "操作过于频繁，请一分钟后再试"),
    FEI_SHU_DOC_FOLDER_TOKEN_FAIL(50303, "获取飞书云空间根目录token错误"),
    FEI_SHU_DOC_CREATE_FAIL(50304, "创建飞书云文档失败"),
    FEI_SHU_DOC_URL_FAIL(50305, "获取飞书云文档url失败"),
    FAILED_TO_WITHDRAW_ACTION_HAS_BEEN_EXECUTED(50306,"无法撤消已执行的操作"),
    FAILED_TO_WITHDRAW_ACTION_HAS_NOT_EXIST(50307,"无法撤消不存在的操作"),

    ORDER_NOT_CREATED(50308, "订单未创建"),
    ORDER_CREATED_BUT_NOT_PAID(50309, "订单未支付"),
    ORDER_CLOSED(50310,"订单已关闭"),
    ORDER_IS_INVALID(50311,"订单已失效"),

    NEWBIE_TASK_NOT_EXIST(50312, "新手任务信息不存在"),
    NEWBIE_TASK_EXPIRE(50313, "新手任务已过期"),

    OPERATION_NO_PERMISSION(59999, "暂无权限操作"),
    OPERATION_IS_LOCKED(30101, "操作冲突，请稍后再试"),

    /**
     * These two entries give only a code, so their message is null, and anything that displays
     * message must handle null.
     */
    SYSTEM_ERROR(-1, ),
    CLIENT_PARAM_CAN_NOT_ANALYSIS(-2, ),

    /**
     * TOKEN_EXPIRE is positive while the rest of this group is negative. The sign of code
     * therefore does not mark a category.
     */
    TOKEN_EXPIRE(10101, "认证信息过期"),
    CANNOT_GET_ACCOUNT_DATA(-10102, "用户不存在"),
    ILLEGAL_REFRESH_TOKEN(-10103, "服务端认证信息失效"),
    CANNOT_GET_REFRESH_TOKEN(-10104, "无法获取服务端认证信息"),
    ILLEGAL_ACCESS_TOKEN(-10105, "非法的认证信息"),

    CLIENT_PARAM_HEADER_CLIENT_IS_INVALID(-10201, "header client 信息有误"),
    CLIENT_PARAM_HEADER_TOKEN_IS_INVALID(-10202, "header token 信息有误"),
    CLIENT_PARAM_IS_INVALID(-10203, "请求参数有误"),

    CLIENT_SIGNATURE_IS_NULL(-10301, "required Signature header "),
    CLIENT_SIGNATURE_LENGTH_FAIL(-10302, "Signature header length not 3 and not 4"),
    CLIENT_SIGNATURE_TIME_ILLEGAL(10304, "clientTime illegal"),
    CLIENT_SIGNATURE_TIME_FORMAT_ILLEGAL(-10305, "clientTime format exception"),
    CLIENT_SIGNATURE_ILLEGAL(-10306, "signature illegal"),

    /**
     * Every entry in this run is code-only, so each has a null message.
     */
    UPDATE_FAIL_NO_ACCOUNT_UPDATE(-20201, ),
    UPDATE_FAIL_NO_KANBAN_UPDATE(-20202, ),
    UPDATE_FAIL_NO_CARD_UPDATE(-20203, ),
    UPDATE_FAIL_NO_AISLE_UPDATE(-20204, ),
    UPDATE_FAIL_NO_TODO_UPDATE(-20205, ),
    UPDATE_FAIL_NO_CHECK_UPDATE(-20206, ),
    UPDATE_FAIL_NO_PUSH_TOKEN_UPDATE(-20207, ),
    UPDATE_FAIL_NO_INVITE_UPDATE(-20208, ),
    UPDATE_FAIL_NO_FS_ACCOUNT_UPDATE(-20209, ),
    UPDATE_FAIL_NO_FS_CHAT_UPDATE(-20210, ),
    UPDATE_FAIL_NO_WX_ACCOUNT_UPDATE(-20211, ),
    UPDATE_FAIL_NO_REFRESH_TOKEN_UPDATE(-20212, ),
    UPDATE_FAIL_NO_CARD_COMMENT_UPDATE(-20213, ),
    UPDATE_FAIL_NO_GROUP_UPDATE(-20214, ),
    UPDATE_FAIL_NO_OPERATION_ACTIVITY_UPDATE(-20215, ),
    UPDATE_FAIL_NO_MULTI_FUNCTION_INVITE_UPDATE(-20216, ),
    UPDATE_FAIL_NO_DT_CHAT_UPDATE(-20217, ),
    UPDATE_FAIL_NO_DT_COOL_APP_GROUP_UPDATE(-20218, ),

    CAN_NOT_LOAD_ADAPTER(-20301, "无法加载相应的处理器"),
    CAN_NOT_LOAD_TEMPLATE(-20302, "无法加载相应的模板"),
    MONGO_OPR_ERROR(-20303, "数据库mg操作失败"),

    WX_LOGIN_ERROR(-20401,),
    WX_GET_INFO_ERROR(-20402,),

    /**
     * This block is declared out of numeric order; for example, 20325 appears before 20322.
     * Declaration order, which values() and ordinal follow, is therefore not code order.
     */
    KANBAN_NOT_EXIST(20301, "看板不存在"),
    CARD_NOT_EXIST(20302, "卡片不存在"),
    AISLE_NOT_EXIST(20303, "列不存在"),
    TODO_NOT_EXIST(20304, "清单不存在"),
    CHECK_NOT_EXIST(20305, "清单项不存在"),

    USER_ARE_NOT_IN_KANBAN(20306, "用户不在看板中"),

    KANBAN_IS_ARCHIVED(20307, "看板已归档"),
    AISLE_IS_ARCHIVED(20308, "列已归档"),
    KANBAN_IS_BLOCKADE(20309, "看板已封锁"),
    GROUP_NOT_EXIST(20315,"分组不存在"),
    OPERATION_ACTIVITY_NOT_EXIST(20316,"活动不存在"),
    OPERATION_YEAR_END_INFO_NOT_EXIST(20317,"年终盘点信息不存在"),
    ACCOUNT_MERGE_NOT_EXIST(20318,"帐号合并信息不存在"),
    OPERATION_ACTIVITY_STARTING(20325,"活动已经启动"),
    TRASH_KANBAN_NOT_EXIST(20322, "回收站看板不存在"),
    DT_BIND_KANBAN_INFO_NOT_EXIST(20323, "钉钉群绑定看板信息不存在"),
    DT_CREATE_VIDEO_MEETING_NO_PERMISSION(20324, "仅钉钉用户可发起视频会议"),
    DT_CREATE_VIDEO_MEETING_ERROR(20325, "发起视频会议失败"),

    AISLE_POSITION_IS_ALREADY_EXIST(20310, ),
    CARD_POSITION_IS_ALREADY_EXIST(20311, ),
    TODO_POSITION_IS_ALREADY_EXIST(20312, ),
    CHECK_OSITION_IS_ALREADY_EXIST(20313, ),
    ATTACHMENT_IS_ALREADY_EXIST(20314,"附件id已存在"),
    ATTACHMENT_IS_NOT_IN_THE_CARD(20319,"附件不在卡片中"),
    CARD_RELATION_IS_ALREADY_EXIST(20320,"卡片关联已存在"),
    USER_EXT_INFO_NOT_EXIST(20321,"用户扩展信息不存在"),
    KANBAN_LABEL_IS_ALREADY_EXIST(20323,"看板标签已存在"),
    CARD_RELATION_NUMBER_OVER_LIMIT(20324,"关联数量超出上限，单个卡片最多支持30个关联"),

    FEISHU_USER_DATA_IS_NOT_EXIST(20401, "未查询到飞书用户的信息"),
    FEISHU_USER_TENANT_KEY_EMPTY (20402, "飞书用户所在租户唯一标识为空"),
    FEISHU_USER_NOT_VALID(20403, "添加失败，该成员不在应用可用范围内，请联系团队管理员进入后台设置"),
    /**
     * These codes have six digits, unlike the five-digit codes around them.
     */
    FEISHU_APPROVAL_OVER_LIMIT(212002,"排查租户授权状态是否已全部完成授权"),
    FEISHU_SCOPES_WERE_EMPTY(212003,"该企业下已存在超过 n 个用户发起授权申请"),
    FEISHU_DUPLICATE_APPLY(212004,"排查是否已发送过授权申请"),
    FEISHU_USER_TOKEN_REFRESH_FAIL(212005,"飞书用户登录信息刷新失败"),

    DINGTALK_USER_DATA_IS_NOT_EXIST(20501, "未查询到钉钉用户的信息"),

    /**
     * INVITE_USER_IS_NOT_EXIST shares -20402 with WX_GET_INFO_ERROR, which is declared earlier. A
     * lookup of -20402 in the companion map therefore yields INVITE_USER_IS_NOT_EXIST.
     */
    INVITE_USER_IS_NOT_EXIST(-20402, ),
    INVITE_DATA_IS_NOT_EXIST(-20403, ),
    INVITE_EXPIRE(20404, "邀请过期"),
    INVITE_KANBAN_DISABLE_SHARE(20405, "看板关闭了分享"),
    MULTI_FUNCTION_INVITE_NOT_EXIST(20406,"多功能邀请信息不存在"),
    MULTI_FUNCTION_INVITE_EXPIRE(20407,"多功能邀请码过期"),

    QT_LOGIN_ERROR(-20406, "轻推登录错误"),
    QT_GET_INFO_ERROR(-20315, "轻推授权信息错误"),
    ALIPAY_INTERFACE_EXCEPTION(-20500,"支付宝接口异常"),
    APPLE_PAY_INTERFACE_EXCEPTION(-20501,"Apple pay接口异常"),
    DINGTALK_UNBIND_KANBAN_ERROR(-20407,"钉钉解绑看板失败"),
    /**
     * The semicolon ends the entry list. Kotlin requires it here because the enum body goes on to
     * declare a companion object.
     */
    ;



    /**
     * The companion is set up when the enum class is initialised, after all entries are
     * constructed, so values() is complete when the map is built.
     */
    companion object {

        // Lookup of entries by code; for duplicate codes the later entry wins
        private val codeMap: Map<Int, ErrorCode> = ErrorCode.values().associateBy{
            // Example: 20323 belongs first to DT_BIND_KANBAN_INFO_NOT_EXIST and later to
            // KANBAN_LABEL_IS_ALREADY_EXIST, so the map keeps the latter. The same happens for
            // 20324, 20325 and 50301, which makes the map smaller than values().
            it.code
        }
    }

}
