package com.alratec.android;

import com.alratec.android.event.EventCallback;

/**
 * A callback for OctopusActivity events
 */
public interface ActivityEventCallback extends EventCallback<ActivityEventArgs> {
}
