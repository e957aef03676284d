/*
 * Prints the message of a failed Lottie load to standard output.
 */
package cn.valmeno.xrb.base.ui.widget

import com.airbnb.lottie.LottieListener

object ErrorLogger : LottieListener<Throwable> {
    override fun onResult(error: Throwable) {
        println("error msg " + error.localizedMessage);
    }
}
