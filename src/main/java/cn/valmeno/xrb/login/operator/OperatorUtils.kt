/*
 * Reports the carrier of the SIM from its operator code, for carrier one-click login.
 */
package cn.valmeno.xrb.login.operator

import android.content.Context
import android.telephony.TelephonyManager

import cn.valmeno.xrb.base.service.AppContext

/**
 * The SIM's carrier: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 none or another.
 */
object OperatorUtils {

    @JvmStatic
    fun getOperatorType(): Int {
        // A missing TelephonyManager or a null operator code falls through to else, giving 0.
        val telephony = AppContext.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return when (telephony?.simOperator) {
            "46000", "46002", "46004", "46007", "46008" -> 1
            "46001", "46006", "46009" -> 2
            "46003", "46005", "46011" -> 3
            else -> 0
        }
    }
}
