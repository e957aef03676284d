/*
 * Splits a client string into device type and version, with the version readable as an integer.
 */
package im.valmeno.xrb.http

data class ClientInfo(
    var deviceType: String,
    var version: String,
) {
    companion object {
        // Format: deviceType;version
        fun from(client: String): ClientInfo {
            val list = client.split(";")
            // Input without a semicolon throws IndexOutOfBoundsException, and parts after the
            // second are dropped.
            return ClientInfo(list[0], list[1])
        }
    }

    /**
     * A version such as "1.2" makes toInt throw NumberFormatException.
     */
    val versionNum get() = version.toInt()
}
