package com.alratec.android;

import com.alratec.android.event.EventArgs;

/**
 * Event args for OctopusApplication events
 */
public class ApplicationEventArgs extends EventArgs {
}
