/*
 * Holds the relative context path of the socket.io endpoint.
 */
package im.valmeno.xrb.http

const val SOCKET_CONTEXT_PATH: String = "/ws/socket.io"
