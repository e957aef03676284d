/*
 * Declares an empty marker class with no fields or behaviour.
 */
package cn.zenranix.socket.sdk

class SocketReconnectEvent
