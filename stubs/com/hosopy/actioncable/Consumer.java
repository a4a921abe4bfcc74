// Stand-in for the ActionCable Java client's Consumer: one ActionCable connection over OkHttp's WebSocket, with the given headers, that routes server frames to its subscriptions.
package com.hosopy.actioncable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Consumer {

    /**
     * Carries only the handshake headers. The library's Options also has reconnection settings, so
     * a Consumer here stays closed after a failure or a close until connect is called again.
     */
    public static class Options {
        /** Headers sent with the WebSocket handshake. */
        public Map<String, String> headers;
    }

    private final URI uri;
    private final Options options;
    private final Subscriptions subscriptions = new Subscriptions(this);
    private final OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;
    private volatile boolean open;

    Consumer(URI uri, Options options) {
        this.uri = uri;
        this.options = options != null ? options : new Options();
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    /** Opens the WebSocket; subscriptions are sent once the server's welcome arrives. */
    public void connect() {
        if (webSocket != null) return;
        Request.Builder request = new Request.Builder().url(uri.toString())
                .header("Sec-WebSocket-Protocol", "actioncable-v1-json");
        if (options.headers != null) {
            for (Map.Entry<String, String> header : options.headers.entrySet()) {
                if (header.getValue() != null) request.addHeader(header.getKey(), header.getValue());
            }
        }
        webSocket = client.newWebSocket(request.build(), new Listener());
    }

    /** Closes the WebSocket; the subscriptions hear onDisconnected once it has closed. */
    public void disconnect() {
        if (webSocket != null) webSocket.close(1000, null);
    }

    boolean isOpen() {
        return open;
    }

    void send(JsonObject command) {
        if (webSocket != null) webSocket.send(command.toString());
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject frame;
            try {
                frame = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String type = frame.has("type") && frame.get("type").isJsonPrimitive() ? frame.get("type").getAsString() : null;
            String identifier = frame.has("identifier") ? frame.get("identifier").getAsString() : null;
            Subscription subscription = identifier != null ? subscriptions.find(identifier) : null;
            if ("welcome".equals(type)) {
                open = true;
                for (Subscription s : subscriptions.all()) s.subscribe();
            } else if ("confirm_subscription".equals(type)) {
                if (subscription != null) subscription.confirmed();
            } else if ("reject_subscription".equals(type)) {
                if (subscription != null) subscription.rejected();
            } else if (type == null && subscription != null && frame.has("message")) {
                subscription.received(frame.get("message"));
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            open = false;
            webSocket = null;
            for (Subscription s : subscriptions.all()) s.disconnected();
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            open = false;
            webSocket = null;
            ActionCableException error = new ActionCableException(t);
            for (Subscription s : subscriptions.all()) s.failed(error);
        }
    }
}
