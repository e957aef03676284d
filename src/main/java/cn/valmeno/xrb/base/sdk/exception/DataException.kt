/*
 * An IOException that carries an integer code. Only the constructor taking a code and a message
 * sets it; the other three leave it at 0.
 */
package cn.valmeno.xrb.base.sdk.exception

import java.io.IOException

class DataException : IOException {

    val code: Int

    constructor(message: String?, cause: Throwable?) : super(message, cause) {
        code = 0
    }

    constructor(message: String?) : super(message) {
        code = 0
    }


    constructor(cause: Throwable?) : super(cause) {
        code = 0
    }

    constructor(code: Int, message: String?) : super(message) {
        this.code = code
    }
}
