/*
 * Success checks that throw APIServerException on failure. BaseNewSO succeeds on isOk and BaseRes
 * on code == 0. checkError unwraps BaseRes data through a cast, while checkErrorObject returns the
 * response itself.
 */
package cn.valmeno.xrb.base.service.model

import cn.valmeno.xrb.base.service.exception.APIServerException
import im.valmeno.xrb.http.BaseRes

fun <T : BaseNewSO> T.checkError(): T {
    return if (isOk) {
        this
    } else {
        throw APIServerException(this)
    }
}

/**
 * 检测，返回data
 */
fun <T> BaseRes<T>.checkError(): T {
    return if (code == 0) {
        this.data as T
    } else {
        throw APIServerException(this)
    }
}

fun BaseRes<Any>.checkErrorObject(): BaseRes<Any> {
    return if (code == 0) {
        this
    } else {
        throw APIServerException(this)
    }
}
