// Stand-in for the ActionCable Java client's Channel: a channel name and its params, sent as the subscription identifier.
package com.hosopy.actioncable;

import com.google.gson.JsonObject;

public class Channel {

    private final JsonObject identifier = new JsonObject();

    public Channel(String channel) {
        identifier.addProperty("channel", channel);
    }

    public void addParam(String key, String value) {
        identifier.addProperty(key, value);
    }

    /** The identifier string: the JSON object of "channel" and the params, in the order added. */
    String toIdentifier() {
        return identifier.toString();
    }
}
