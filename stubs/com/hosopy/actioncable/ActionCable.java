// Stand-in for the ActionCable Java client's entry point: makes a Consumer for a cable URL.
package com.hosopy.actioncable;

import java.net.URI;

public final class ActionCable {

    private ActionCable() {
    }

    public static Consumer createConsumer(URI uri, Consumer.Options options) {
        return new Consumer(uri, options);
    }
}
