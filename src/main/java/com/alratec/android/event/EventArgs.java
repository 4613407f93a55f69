package com.alratec.android.event;

/**
 * Base class of the args passed to event callbacks
 */
public class EventArgs {
}
