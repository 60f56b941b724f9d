/*
 * A singleton list of listeners. post hands each event to every registered listener in the order
 * they registered, always on the main thread through UIThreadUtil. Registering the same listener
 * twice has no effect.
 */
package com.ixnevel.corelib.core;

import com.ixnevel.corelib.utils.UIThreadUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** App-wide events, delivered to the registered listeners on the main thread. */
public class EventBusManager {

    public interface SubscriberListener {
        void onEventHandler(MessageEvent event);
    }

    public static class MessageEvent {
        /**
         * The meaning of eventType and the type of data are agreed between sender and listeners;
         * nothing here checks them.
         */
        public int eventType;
        public Object data;

        public MessageEvent(int eventType, Object data) {
            this.eventType = eventType;
            this.data = data;
        }
    }

    private static final EventBusManager instance = new EventBusManager();
    /**
     * A copy-on-write list lets listeners register or unregister during delivery without a
     * ConcurrentModificationException.
     */
    private final List<SubscriberListener> listeners = new CopyOnWriteArrayList<>();

    public static EventBusManager getInstance() {
        return instance;
    }

    public void register(SubscriberListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegister(SubscriberListener listener) {
        // Removing a listener that was never registered does nothing.
        listeners.remove(listener);
    }

    public void post(final MessageEvent event) {
        UIThreadUtil.ensureRunOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The loop runs over a snapshot of the list, so a listener added during delivery
                // misses this event, and one removed during delivery still gets it.
                for (SubscriberListener listener : listeners) {
                    listener.onEventHandler(event);
                }
            }
        });
    }
}
