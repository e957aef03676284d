package im.valmeno.xrb.http.operation.model

/**
 * 订单点击状态
 */
object OrderStatus {

    /**
     * 待清算
     */
    const val STATUS_PENDING_LIQUIDATED = "pending_liquidated"

    /**
     * 已清算
     */
    const val STATUS_LIQUIDATED = "liquidated"

    /**
     * 提现中
     */
    const val STATUS_WITHDRAW_CASH = "withdraw_cash"

    /**
     * 已开票
     */
    const val STATUS_INVOICE = "invoice"

    /**
     * 已退款
     */
    const val STATUS_REFUNDED = "refunded"
}
