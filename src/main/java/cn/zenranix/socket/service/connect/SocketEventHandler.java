package cn.zenranix.socket.service.connect;

/**
 * One entry point for every bridged event, keyed by event name; the args are whatever the socket
 * passed, possibly none.
 */
public interface SocketEventHandler {
    /**
     * 统一接收所有事件的回调
     * @param eventType 事件
     * @param arg4CallbackData 请参照具体实现类中的解释
     */
    void onEvent(String eventType, Object... arg4CallbackData);
}
