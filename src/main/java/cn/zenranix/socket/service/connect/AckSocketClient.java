/*
 * Adds an emit that passes an acknowledgement callback through to the socket built by
 * SocketClient.
 */
package cn.zenranix.socket.service.connect;

import io.socket.client.Ack;

public class AckSocketClient extends SocketClient {

    public AckSocketClient(Builder builder) {
        super(builder);
    }

    public void emit(String eventName, Object[] objects, Ack reply) {
        socket.emit(eventName, objects, reply);
    }

}
