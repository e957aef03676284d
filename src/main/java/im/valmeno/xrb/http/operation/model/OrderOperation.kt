package im.valmeno.xrb.http.operation.model

/**
 * 订单状态类型
 */
enum class OrderOperation(val operation: Int, val status: String? = null) {

    /**
     * 待清算
     */
    OPR_STATUS_PENDING_LIQUIDATED(1, OrderStatus.STATUS_PENDING_LIQUIDATED),

    /**
     * 已清算
     */
    OPR_STATUS_LIQUIDATED(2, OrderStatus.STATUS_LIQUIDATED),

    /**
     * 提现中
     */
    OPR_STATUS_WITHDRAW_CASH(3, OrderStatus.STATUS_WITHDRAW_CASH),

    /**
     * 已开票
     */
    OPR_STATUS_INVOICE(4, OrderStatus.STATUS_INVOICE),

    /**
     * 已退款
     */
    OPR_STATUS_REFUNDED(5, OrderStatus.STATUS_REFUNDED),

    /**
     * 修改购买方单位名称
     */
    OPR_BUY_COMPANY_UPDATE_NAME(6),

    /**
     * 修改购买方纳税人识别号
     */
    OPR_BUY_COMPANY_UPDATE_TAX_ID(7),

    /**
     * 修改购买方地址
     */
    OPR_BUY_COMPANY_UPDATE_ADDRESS(8),

    /**
     * 修改购买方电话
     */
    OPR_BUY_COMPANY_UPDATE_PHONE(9),

    /**
     * 修改购买方开户行
     */
    OPR_BUY_COMPANY_UPDATE_BANK_NAME(10),

    /**
     * 修改购买方账号
     */
    OPR_BUY_COMPANY_UPDATE_BANK_ACCOUNT(11)

}
