/*
 * Base for the broadcasters: it keeps listeners as the keys of a ConcurrentHashMap used as a set,
 * each mapped to 1. Nulls and listeners already present are ignored.
 */
package ai.dordevik.anurasdk.output.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ListenerRegistry<T> {
    protected Map<T, Integer> listeners;

    public void addListener(T listener) {
        if (listener == null) {
            return;
        }

        if (this.listeners.containsKey(listener)) {
            return;
        }

        this.listeners.put(listener, 1);
    }

    public ListenerRegistry() {
        listeners = new ConcurrentHashMap<>();
    }
}
