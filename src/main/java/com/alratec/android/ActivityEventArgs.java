package com.alratec.android;

import com.alratec.android.event.EventArgs;

/**
 * Event args for OctopusActivity events
 */
public class ActivityEventArgs extends EventArgs {
}
