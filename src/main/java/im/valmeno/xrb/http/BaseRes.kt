/*
 * Generic result envelope in which code 0 marks success, carrying optional data or a message;
 * companion factories build the shared success, error and data results.
 */
package im.valmeno.xrb.http

const val DEFAULT_SUCCESS_CODE = 0

data class BaseRes<T>(
    val code: Int,
    val data: T? = null,
    val message: String? = null,
) {
    companion object {
        @JvmField
        val defaultSuccess = BaseRes<String>(code = 0)
        @JvmField
        val defaultError = BaseRes<String>(code = -1, message = "system error")

        @JvmStatic
        fun error(code: Int, message: String?) = BaseRes<String>(code, message = message)
        @JvmStatic
        fun <T> successData(data: T) = BaseRes(code = 0, data = data)
    }
}
