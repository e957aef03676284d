/*
 * Wraps a socket.io client that is built once from a Builder's host, options and query string, and
 * routes bridged events to one SocketEventHandler. The constructor creates the socket and attaches
 * listeners. After that, connect, disconnect and close act only while ready, which holds once the
 * host parses and lasts until close. Close drops the socket for good, so a closed client has to be
 * replaced by a new one.
 */
package cn.zenranix.socket.service.connect;

import android.text.TextUtils;

import cn.valmeno.xrb.base.service.utils.QtLog;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * SocketClient<br>
 * 在基本功能之上增加了一些功能，1、查询参数、2、WebSocket模式选择<br>
 */
public class SocketClient {
    Socket socket = null;

    SocketEventHandler eventHandler;

    private SocketEventBridge bridge;

    private boolean listenersBound = false;

    private boolean ready = false;

    SocketClient(Builder builder) {
        // 初始化Socket
        if (socket != null) {
            return;
        }
        IO.Options options = new IO.Options();
        options.path = "/ws/socket.io";
        options.timeout = builder.timeout;
        options.reconnection = builder.reconnection;
        options.reconnectionAttempts = builder.reconnectionAttempts;
        options.reconnectionDelay = builder.reconnectionDelay;
        options.reconnectionDelayMax = builder.reconnectionDelayMax;
        options.forceNew = builder.forceNew;
        options.transports = builder.transports;

        // options.query is set only after at least one addQuery call, so it stays null otherwise.
        if (!builder.queryParams.isEmpty()) {
            options.query = builder.buildQuery();
        }

        QtLog.logWarn("查询参数："+options.query);
        try {
            // IO.socket throws URISyntaxException for a host it cannot parse. Then ready stays
            // false, and connect, disconnect and close do nothing.
            socket = IO.socket(builder.host, options);

            // 绑定事件监听
            bindListeners(eventHandler = builder.listener);
            ready = true; // 标记已绑定监听
        } catch (URISyntaxException e) {
            e.printStackTrace();
            ready = false; // 标记无监听就绪
        }

    }

    /**
     * One bridge is created lazily and reused, so every rebind goes through the same listener map.
     */
    private void bindListeners(SocketEventHandler listener) {
        if (bridge == null) {
            bridge = new SocketEventBridge();
        }
        bridge.attach(this.socket, listener);
        listenersBound = true;
    }

    private void unbindListeners() {
        bridge.detach(this.socket);
        listenersBound = false;
    }

    private boolean isReady() {
        return socket != null && ready;
    }

    public void connect() {
        if (isReady()) {
            // Binding only when unbound avoids registering a second set of wrappers on top of the
            // live ones.
            if (!listenersBound) {
                bindListeners(eventHandler);
            }
            socket.connect();
        }
    }

    /**
     * Also detaches the bridge listeners. A later connect() on this client rebinds them.
     */
    public void disconnect() {
        if (isReady()) {
            socket.disconnect();
            // 解绑事件监听
            this.unbindListeners();
        }
    }


    /**
     * Ignores ready and checks only the live socket, so it reports false once close has cleared
     * the socket.
     */
    public boolean isConnected() {
        // 检视链接活跃状态
        return socket != null && socket.connected();
    }

    public void close() {
        if (isReady()) {
            socket.close();
            // Clearing the socket keeps isReady false from now on, because only the constructor
            // creates a socket.
            socket = null;
            ready = false;
        }
    }


    /**
     * Defaults give unlimited reconnection attempts at a flat 3000 ms delay, since the minimum and
     * maximum delays are both 3000, over websocket transport only.
     */
    public static class Builder {
        private String host = null;

        private int timeout = -1;
        private boolean reconnection = true;
        private int reconnectionAttempts = Integer.MAX_VALUE;
        private int reconnectionDelay = 3000;
        private int reconnectionDelayMax = 3000;

        private boolean forceNew = false;
        private String[] transports = {"websocket"};

        private SocketEventHandler listener;//事件监听器

        /**
         * 查询参数
         */
        List<QueryParam<String>> queryParams;

        public Builder forceNew(boolean forceNew) {
            this.forceNew = forceNew;
            return this;
        }

        public Builder reconnection(boolean reconnection) {
            this.reconnection = reconnection;
            return this;
        }

        public Builder addQuery(String key, String value) {
            QueryParam<String> queryParam = new QueryParam<>(key, value);
            queryParams.add(queryParam);
            return this;

        }


        /**
         * Joins URL-encoded name=value pairs with &, skipping pairs with a null name and writing a
         * null value as empty. For example, a=1 and b="x y" give "a=1&b=x+y", and the leading &
         * before the first pair is stripped.
         */
        public String buildQuery() {
            String query = "";
            for (QueryParam param : queryParams) {
                if (param.name == null) {
                    continue;
                }
                query += "&" + encode(param.name) + "=" + encode((String) param.value);
            }
            if (query.startsWith("&")) {
                query = query.replaceFirst("&", "");
            }

            return query;
        }

        private String encode(String value) {
            return value == null ? "":   URLEncoder.encode(value);
        }

        /**
         * A null or empty host is rejected with NullPointerException, and the query list is
         * created only after that check passes.
         */
        public Builder(String socketHost) {
            if (TextUtils.isEmpty(socketHost)) {
                throw new NullPointerException("socketHost not allow is null");
            } else {
                host = socketHost;
                queryParams = new ArrayList<>();
            }
        }

        public Builder listener(SocketEventHandler listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 查询参数
         *
         * @param <T>
         */
        public static class QueryParam<T> {
            public String name;
            public T value;

            public QueryParam(String name, T value) {
                this.name = name;
                this.value = value;

            }
        }

    }
}
