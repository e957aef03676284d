package cn.valmeno.xrb.push.service.huawei

/**
 * The app's side of Huawei HMS push: whether HMS push is on. UmengManager.preInit turns it on on
 * Huawei ROMs (which push through HMS instead of Umeng); HuaweiPushManager uploads the HMS token
 * only while it is on.
 */
class QtHmsMessageService private constructor() {

    @Volatile
    private var pushEnabled = false

    fun setPushEnabled(enabled: Boolean) {
        pushEnabled = enabled
    }

    fun isPushEnabled(): Boolean = pushEnabled

    companion object {
        @JvmStatic
        val instance = QtHmsMessageService()
    }
}
