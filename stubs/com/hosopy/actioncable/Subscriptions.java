// Stand-in for the ActionCable Java client's Subscriptions: the channels a Consumer is subscribed to.
package com.hosopy.actioncable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Subscriptions {

    private final Consumer consumer;
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    Subscriptions(Consumer consumer) {
        this.consumer = consumer;
    }

    /** Subscribes to the channel: now if the cable is open, else once the server welcomes the connection. */
    public Subscription create(Channel channel) {
        Subscription subscription = new Subscription(consumer, channel.toIdentifier());
        subscriptions.add(subscription);
        if (consumer.isOpen()) subscription.subscribe();
        return subscription;
    }

    List<Subscription> all() {
        return subscriptions;
    }

    Subscription find(String identifier) {
        for (Subscription s : subscriptions) {
            if (s.getIdentifier().equals(identifier)) return s;
        }
        return null;
    }
}
