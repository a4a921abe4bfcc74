// Stand-in for the ActionCable Java client's Subscription: one channel subscription; sends performed actions and calls back on confirm, reject, received messages, failure and disconnect (on OkHttp's thread).
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Offers perform only with an action and a data object. The library's Subscription also has
 * perform with the action alone, so callers here pass null when there is no data, and null becomes
 * an empty object.
 */
public class Subscription {

    public interface ConnectedCallback {
        void call();
    }

    public interface RejectedCallback {
        void call();
    }

    public interface ReceivedCallback {
        void call(JsonElement data);
    }

    public interface FailedCallback {
        void call(ActionCableException e);
    }

    public interface DisconnectedCallback {
        void call();
    }

    private final Consumer consumer;
    private final String identifier;
    private ConnectedCallback onConnected;
    private RejectedCallback onRejected;
    private ReceivedCallback onReceived;
    private FailedCallback onFailed;
    private DisconnectedCallback onDisconnected;

    Subscription(Consumer consumer, String identifier) {
        this.consumer = consumer;
        this.identifier = identifier;
    }

    String getIdentifier() {
        return identifier;
    }

    public Subscription onConnected(ConnectedCallback callback) {
        onConnected = callback;
        return this;
    }

    public Subscription onRejected(RejectedCallback callback) {
        onRejected = callback;
        return this;
    }

    public Subscription onReceived(ReceivedCallback callback) {
        onReceived = callback;
        return this;
    }

    public Subscription onFailed(FailedCallback callback) {
        onFailed = callback;
        return this;
    }

    public Subscription onDisconnected(DisconnectedCallback callback) {
        onDisconnected = callback;
        return this;
    }

    /** Calls the channel's action on the server with the data; the data gets an "action" key. */
    public void perform(String action, JsonObject data) {
        JsonObject payload = data != null ? data.deepCopy() : new JsonObject();
        payload.addProperty("action", action);
        consumer.send(command("message", payload.toString()));
    }

    void subscribe() {
        consumer.send(command("subscribe", null));
    }

    private JsonObject command(String name, String data) {
        JsonObject command = new JsonObject();
        command.addProperty("command", name);
        command.addProperty("identifier", identifier);
        if (data != null) command.addProperty("data", data);
        return command;
    }

    void confirmed() {
        if (onConnected != null) onConnected.call();
    }

    void rejected() {
        if (onRejected != null) onRejected.call();
    }

    void received(JsonElement message) {
        if (onReceived != null) onReceived.call(message);
    }

    void failed(ActionCableException e) {
        if (onFailed != null) onFailed.call(e);
    }

    void disconnected() {
        if (onDisconnected != null) onDisconnected.call();
    }
}
