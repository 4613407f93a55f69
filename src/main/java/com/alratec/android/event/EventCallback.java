package com.alratec.android.event;

/**
 * Receives the args of an event fired under the name it is registered for
 */
public interface EventCallback<T extends EventArgs> {
    void invoke(T arg);
}
