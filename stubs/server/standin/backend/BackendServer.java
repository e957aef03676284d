// Stand-in for the app's backend server, which can't be had: a small working replacement for tests and runs on this machine.
package standin.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonParser;

import io.netty.channel.ChannelPipeline;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's backend server, which can't be had: a small working replacement on one
 * port of this machine. REST under http://127.0.0.1:&lt;port&gt;/api/ ({@link ApiHandler}, on the
 * in-memory {@link Store}) and socket.io at path /ws/socket.io: the "token" query authenticates
 * and puts the socket in room user/&lt;accountId&gt;; "subscribe"/"unsubscribe" with
 * {"service":"kanban/&lt;id&gt;"} join and leave a board's room, acked; every message of the
 * write channel goes out as "kb/msg" with the MessageDTO as a JSON string. Every 30 seconds the
 * cards that have come due give their members a notice.
 */
public final class BackendServer {
    private static final String VERSION_FILE = "stubs/server/version.json";
    private static final String TEMPLATES_FILE = "stubs/server/templates.json";

    private final Store store = new Store();
    private SocketIOServer io;
    private ScheduledExecutorService clock;
    private int port;

    public Store store() {
        return store;
    }

    public int port() {
        return port;
    }

    /** Starts on the given port of 127.0.0.1, or on a free one for 0. */
    public synchronized BackendServer start(int wanted) {
        port = wanted != 0 ? wanted : freePort();
        Path version = Path.of(VERSION_FILE);
        try {
            if (Files.exists(version)) store.version = JsonParser.parseString(Files.readString(version)).getAsJsonObject();
            Path templates = Path.of(TEMPLATES_FILE);
            if (Files.exists(templates)) {
                store.templates = JsonParser.parseString(Files.readString(templates)).getAsJsonObject();
                store.templateBoards = store.templates.remove("boards").getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.setContext("/ws/socket.io");
        c.setAllowCustomRequests(true);
        c.setHttpCompression(false);
        c.setMaxHttpContentLength(16 << 20);
        c.setAuthorizationListener(data -> store.accountOf(data.getSingleUrlParam("token")) != null);
        io = new SocketIOServer(c);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "api", new ApiHandler(store));
            }
        });
        io.addConnectListener(client -> {
            String aid = store.accountOf(client.getHandshakeData().getSingleUrlParam("token"));
            if (aid == null) {
                client.disconnect();
            } else {
                client.set("aid", aid);
                client.joinRoom("user/" + aid);
            }
        });
        io.addEventListener("subscribe", String.class, (client, data, ack) -> {
            String service = Store.str(JsonParser.parseString(data).getAsJsonObject(), "service");
            String aid = client.get("aid");
            String[] parts = service.split("/");
            boolean allowed = aid != null && parts.length > 1 && store.isMember(parts[1], aid);
            if (allowed) client.joinRoom(service);
            ack.sendAckData("{\"code\":" + (allowed ? 0 : 20306) + "}");
        });
        io.addEventListener("unsubscribe", String.class, (client, data, ack) -> {
            client.leaveRoom(Store.str(JsonParser.parseString(data).getAsJsonObject(), "service"));
            ack.sendAckData("{\"code\":0}");
        });
        store.emitter = this::emit;
        store.host = "http://127.0.0.1:" + port;
        io.start();
        clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "due-notices");
            t.setDaemon(true);
            return t;
        });
        clock.scheduleAtFixedRate(() -> store.dueNotices(System.currentTimeMillis()), 30, 30, TimeUnit.SECONDS);
        Store.log("listening: api http://127.0.0.1:" + port + "/api/, socket.io path /ws/socket.io");
        return this;
    }

    public synchronized void stop() {
        if (clock != null) clock.shutdownNow();
        if (io != null) io.stop();
        io = null;
    }

    /** Each socket in the service's room or in a concerned account's room gets the message once. */
    private void emit(String service, Collection<String> accountIds, String json) {
        Map<UUID, SocketIOClient> to = new LinkedHashMap<>();
        for (SocketIOClient c : io.getRoomOperations(service).getClients()) to.put(c.getSessionId(), c);
        for (String aid : accountIds) {
            for (SocketIOClient c : io.getRoomOperations("user/" + aid).getClients()) to.put(c.getSessionId(), c);
        }
        for (SocketIOClient c : to.values()) c.sendEvent("kb/msg", json);
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the server alone: args[0] is the port (0 or none = a free one). */
    public static void main(String[] args) {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
