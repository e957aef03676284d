/*
 * Carries an error code, message and detail for a failed login; the detail is either given
 * directly or taken from the cause's message.
 */
package cn.valmeno.lib.open.login

import androidx.annotation.Keep

@Keep
class UiError : Exception {

    val errorCode:Int?

    val errorMessage:String?

    val errorDetail:String

    constructor(errorCode: Int?, errorMessage: String?, errorDetail: String):super(errorDetail){
        // errorCode must be non-null here; a null throws NullPointerException.
        this.errorCode = errorCode!!
        this.errorMessage = errorMessage
        this.errorDetail = errorDetail
    }

    constructor(errorCode: Int?, errorMessage: String?, cause: Throwable):super(cause){
        this.errorCode = errorCode!!
        this.errorMessage = errorMessage
        // The cause must have a non-null message, or this throws.
        this.errorDetail = cause.message!!
    }
}
