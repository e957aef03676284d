package cn.valmeno.xrb.mine.model

/**
 * type defaults to REASON_KNOWN (-1); REASON_OTHER is -2.
 */
data class LogoutReasonVO(var reason:String?, var type:Int = REASON_KNOWN) {
    companion object {
        const val REASON_KNOWN = -1
        const val REASON_OTHER = -2
    }
    var otehrReason: String? = null
}
