package com.alratec.android.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the callbacks registered under each event name and passes them the args fired under it
 */
public class EventManager {

    private final Map<String, List<EventCallback<?>>> callbacks = new HashMap<String, List<EventCallback<?>>>();

    public <T extends EventArgs> void registerEventCallback(String eventName, EventCallback<T> callback) {
        List<EventCallback<?>> list = callbacks.get(eventName);
        if (list == null) {
            list = new CopyOnWriteArrayList<EventCallback<?>>();
            callbacks.put(eventName, list);
        }
        list.add(callback);
    }

    public <T extends EventArgs> void unregisterEventCallback(String eventName, EventCallback<T> callback) {
        List<EventCallback<?>> list = callbacks.get(eventName);
        if (list != null) {
            list.remove(callback);
        }
    }

    /**
     * The callbacks run in the order they were registered. A callback registered for another args type
     * than the one fired fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public void fireEvent(String eventName, EventArgs eventArgs) {
        List<EventCallback<?>> list = callbacks.get(eventName);
        if (list != null) {
            for (EventCallback<?> callback : list) {
                ((EventCallback<EventArgs>) callback).invoke(eventArgs);
            }
        }
    }
}
