package com.alratec.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Logging and manifest meta-data helpers shared by the Octopus classes
 */
public class OctopusUtils {

    public static final String LOG_TAG = "Octopus";

    /**
     * Logs only while OctopusApplication is in debug mode
     */
    public static void logDebug(String message) {
        if (OctopusApplication.getIsDebugMode()) {
            Log.d(LOG_TAG, message);
        }
    }

    public static void logException(String message, Exception e) {
        Log.e(LOG_TAG, message, e);
    }

    /**
     * Returns the text of the application's meta-data value, or null if the key is missing. aapt stores
     * a value that looks like a number as a number, so "1" comes back as "1" and not null.
     */
    public static String getMetaDataValue(String key) {
        Object value = getMetaData().get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Returns the keys that match the regex with the text of their values, sorted by key, or null if no
     * key matches.
     */
    public static Map<String, String> getMetaDataValues(String regex) {
        Bundle metaData = getMetaData();
        Map<String, String> values = new TreeMap<String, String>();
        for (String key : metaData.keySet()) {
            if (key.matches(regex)) {
                values.put(key, String.valueOf(metaData.get(key)));
            }
        }
        return values.isEmpty() ? null : values;
    }

    /**
     * Reads the meta-data through the running OctopusApplication, so it also works while an activity is
     * being constructed and has no context yet. Returns an empty bundle if the manifest has none.
     */
    private static Bundle getMetaData() {
        Context context = OctopusApplication.getInstance();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
