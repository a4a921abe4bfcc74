/*
 * Stand-in server (not the event's real backend): the ActionCable socket at /cable/ over
 * Java-WebSocket. A connection is authenticated by the X-User-Email and X-User-Token headers of its
 * handshake; the server greets with {"type":"welcome"}, answers "subscribe" commands with
 * confirm_subscription (or reject_subscription when the channel refuses) and hands "message"
 * commands to the channel registered under the identifier's "channel" name.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class CableServer extends WebSocketServer {

    /** A channel's behaviour; the default one confirms every subscription and ignores messages. */
    public interface Channel {
        /** Returns false to reject the subscription. */
        boolean subscribed(CableServer cable, WebSocket conn, JsonObject user, JsonObject identifier);

        /** A "message" command: data is the parsed "data" member (with its "action"). */
        void received(CableServer cable, WebSocket conn, JsonObject user, JsonObject identifier, JsonObject data);
    }

    private static final Channel DEFAULT_CHANNEL = new Channel() {
        public boolean subscribed(CableServer cable, WebSocket conn, JsonObject user, JsonObject identifier) {
            return true;
        }

        public void received(CableServer cable, WebSocket conn, JsonObject user, JsonObject identifier, JsonObject data) {
        }
    };

    /** What a connection carries: its user and the identifiers it is subscribed with. */
    private static final class Session {
        final JsonObject user;
        final Set<String> identifiers = new LinkedHashSet<>();

        Session(JsonObject user) {
            this.user = user;
        }
    }

    private final Store store;
    private final Map<String, Channel> channels = new HashMap<>();

    public CableServer(Store store, int port) {
        super(new InetSocketAddress("localhost", port), Collections.<Draft>singletonList(new Draft_6455(
                Collections.<IExtension>emptyList(),
                Arrays.<IProtocol>asList(new Protocol("actioncable-v1-json"), new Protocol("")))));
        this.store = store;
        setReuseAddr(true);
    }

    /** Registers the behaviour of a channel class name (e.g. "ChatChannel"). */
    public void channel(String name, Channel channel) {
        channels.put(name, channel);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        JsonObject user;
        synchronized (store) {
            user = handshake.getResourceDescriptor().startsWith("/cable")
                    ? store.userByCredentials(handshake.getFieldValue("X-User-Email"), handshake.getFieldValue("X-User-Token"))
                    : null;
        }
        if (user == null) {
            send(conn, message("disconnect", null, "unauthorized"));
            conn.close();
            return;
        }
        conn.setAttachment(new Session(user));
        send(conn, message("welcome", null, null));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Session session = conn.getAttachment();
        if (session == null)
            return;
        JsonObject command;
        JsonObject identifier;
        try {
            command = new JsonParser().parse(text).getAsJsonObject();
            identifier = new JsonParser().parse(command.get("identifier").getAsString()).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String id = command.get("identifier").getAsString();
        Channel channel = channels.containsKey(str(identifier, "channel")) ? channels.get(str(identifier, "channel")) : DEFAULT_CHANNEL;
        synchronized (store) {
            switch (str(command, "command")) {
                case "subscribe":
                    if (channel.subscribed(this, conn, session.user, identifier)) {
                        session.identifiers.add(id);
                        send(conn, message("confirm_subscription", id, null));
                    } else {
                        send(conn, message("reject_subscription", id, null));
                    }
                    break;
                case "unsubscribe":
                    session.identifiers.remove(id);
                    break;
                case "message":
                    if (session.identifiers.contains(id))
                        channel.received(this, conn, session.user, identifier,
                                new JsonParser().parse(command.get("data").getAsString()).getAsJsonObject());
                    break;
                default:
            }
        }
    }

    /** Sends a message to one subscription of a connection, as ActionCable delivers broadcasts. */
    public void transmit(WebSocket conn, String identifier, JsonElement payload) {
        JsonObject out = new JsonObject();
        out.addProperty("identifier", identifier);
        out.add("message", payload);
        send(conn, out);
    }

    /** Sends a message to every subscription whose identifier (channel name and params) matches. */
    public void broadcast(Predicate<JsonObject> identifierMatches, JsonElement payload) {
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (session != null)
                for (String id : session.identifiers)
                    if (identifierMatches.test(new JsonParser().parse(id).getAsJsonObject()))
                        transmit(conn, id, payload);
        }
    }

    /** The user a connection was authenticated as. */
    public static JsonObject userOf(WebSocket conn) {
        Session session = conn.getAttachment();
        return session != null ? session.user : null;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null)
            ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }

    private static JsonObject message(String type, String identifier, String reason) {
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        if (identifier != null)
            out.addProperty("identifier", identifier);
        if (reason != null) {
            out.addProperty("reason", reason);
            out.addProperty("reconnect", false);
        }
        return out;
    }

    private static void send(WebSocket conn, JsonObject json) {
        if (conn.isOpen())
            conn.send(json.toString());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }
}
