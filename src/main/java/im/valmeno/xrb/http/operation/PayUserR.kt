package im.valmeno.xrb.http.operation

/**
 * 付费用户对象
 *
 * @property list 付费用户列表
 */
data class PayUserR(val list: List<PayUser>)
