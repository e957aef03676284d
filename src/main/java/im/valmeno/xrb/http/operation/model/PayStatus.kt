package im.valmeno.xrb.http.operation.model

/**
 * 支付点击状态
 */
object PayStatus {

    /**
     * 待创建
     */
    const val TO_BE_CREATE = "transaction_to_be_created"

    /**
     * 待付款
     */
    const val TO_BE_PAID = "transaction_to_be_paid"

    /**
     * 成功
     */
    const val SUCCESSFUL = "payment_successful"

    /**
     * 关闭或退款
     */
    const val CLOSURE_OR_REFUND = "transaction_closed_or_refunded"

    /**
     * 结束
     */
    const val THE_END = "end_of_transaction"
}
