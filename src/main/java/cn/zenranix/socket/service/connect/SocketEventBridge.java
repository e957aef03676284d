/*
 * Links a fixed set of socket.io event names to one SocketEventHandler. The constructor seeds the
 * names as map keys without listeners. attach replaces each value with a wrapper that forwards the
 * event name and its arguments to the handler, and registers that wrapper on the socket. detach
 * unregisters whatever wrappers the map holds at that moment, so each attach should be followed by
 * detach before the next attach.
 */
package cn.zenranix.socket.service.connect;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SocketEventBridge
 * 事件桥
 */
public class SocketEventBridge {
    private Map<String, Emitter.Listener> listeners;

    /**
     * The values stay null until attach runs; only the key set matters at this point.
     */
    public SocketEventBridge() {
        listeners = new HashMap<>();
        listeners.put("transport", null); // 新建传输
        listeners.put("close", null); // 关闭
        listeners.put("connect_error", null); // 连接错误
        listeners.put("connect_timeout", null); // 连接超时
        listeners.put("connect", null); // 连接
        listeners.put("disconnect", null); // 失去连接
        listeners.put("reconnect", null); // 重连
        listeners.put("reconnect_attempt", null); // 尝试重连
        listeners.put("reconnect_error", null); // 重连错误
        listeners.put("reconnect_failed", null); // 彻底重连失败
        listeners.put("reconnecting", null); // 正在重连
        listeners.put("error", null); // 错误
        listeners.put("error", null);
        listeners.put("kb/msg", null);
    }

    /**
     * 依附监听者，并把bridge的事件广播出去。
     * @param socket
     * @param handler
     */
    public void attach(Socket socket, final SocketEventHandler handler) {
        // Replacing the values of existing keys does not change the map's structure, so updating
        // the map while iterating its entry set is allowed.
        Iterator<Map.Entry<String, Emitter.Listener>> ptr = this.listeners.entrySet().iterator();

        while (ptr.hasNext()) {
            Map.Entry<String, Emitter.Listener> kv = ptr.next();
            final String eventName = kv.getKey();
            // 把事件转交给 handler.onEvent(K,V)
            Emitter.Listener listener = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    handler.onEvent(eventName, args);
                }
            };
            // put 相应事件名和对应监听器
            listeners.put(eventName, listener);
            // on 向socket加入相应的事件监听
            socket.on(eventName, listener);
        }
    }

    public void detach(Socket socket) {
        Iterator<Map.Entry<String, Emitter.Listener>> ptr = listeners.entrySet().iterator();
        while (ptr.hasNext()) {
            Map.Entry<String, Emitter.Listener> kv = ptr.next();
            // Removes exactly the listener instances that attach stored, leaving any other
            // listeners on the same events in place.
            socket.off(kv.getKey(), kv.getValue());
        }
    }
}
