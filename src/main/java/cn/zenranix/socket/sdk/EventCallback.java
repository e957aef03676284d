/*
 * Receives an event's arguments as one variable-length Object array.
 */
package cn.zenranix.socket.sdk;

public interface EventCallback {
    void call(Object... args);
}
