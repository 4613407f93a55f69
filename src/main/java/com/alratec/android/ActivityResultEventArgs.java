package com.alratec.android;

import android.content.Intent;

/**
 * Event args for ActivityResult event
 */
public class ActivityResultEventArgs extends ActivityEventArgs {
    /**
     * Copied unchanged from onActivityResult before the event fires, so data may be null.
     */
    public int requestCode;
    public int resultCode;
    public Intent data;
}
