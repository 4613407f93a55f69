package com.alratec.android;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alratec.android.event.EventArgs;
import com.alratec.android.event.EventCallback;
import com.alratec.android.event.EventManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Overriding Application is optional, however one is needed to pick up the debug mode for other parts of the app 
 * 
 * In AndroidManifest.xml, specify a meta-data key:
 * 
 * <meta-data android\:name\="octopus.debugMode" android\:value\="1"></meta-data>
 * 
 * 1 means enable debug mode, 0 means disable debug mode 
 */
public class OctopusApplication extends Application {

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // EVENTS
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String EVENT_ONCREATE = "onCreate";
    public static final String EVENT_ONATTACHBASECONTEXT = "onAttachBaseContext";

    /**
     * Name of the asset file listing the application startup classes, separated by ';'
     */
    public static final String PRELOAD_FILE_NAME = "preload";

    /**
     * Method that will be called when the application is created. For this to get called, then the startup class must be defined
     */
    public static final String METHOD_APPLICATION_STARTUP = "onApplicationStartup";
    
    /**
     * The regex for application startup class meta data keys
     */
    public static final String METADATA_KEY_STARTUPCLASSES = "octopus\\.applicationStartupClass_[0-9]+";

    /**
     * The key within the meta data that specifies whether we are in debug mode or not
     */
    public static final String METADATA_KEY_DEBUGMODE = "octopus.debugMode";

    /**
     * Set in the constructor, so it is available before onCreate and attachBaseContext.
     */
    private static OctopusApplication instance;
    /**
     * False until onCreate reads the meta-data. setDebugMode can override it later.
     */
    private static boolean debugMode;

    private final EventManager eventManager;

    /**
     * The Android framework constructs this class, so instance always holds the running
     * application object.
     */
    public OctopusApplication() {
        instance = this;
        eventManager = new EventManager();
    }

    public static OctopusApplication getInstance() {
        return instance;
    }

    public static boolean getIsDebugMode() {
        return debugMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Do any application wide initialization here that needs to be done on creation
        doStartupInitialization();

        // Fires after the startup classes have run, so callbacks they registered for
        // EVENT_ONCREATE receive it.
        eventManager.fireEvent(EVENT_ONCREATE, new ApplicationEventArgs());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The framework calls attachBaseContext before onCreate, so no startup class has
        // registered a callback yet when this fires.
        eventManager.fireEvent(EVENT_ONATTACHBASECONTEXT, new ApplicationEventArgs());
    }

    public static void setDebugMode(boolean debugMode) {
        OctopusApplication.debugMode = debugMode;
    }

    private void doStartupInitialization() {
        // Determine if debug mode enabled
        try {
            String debugModeStr = OctopusUtils.getMetaDataValue(METADATA_KEY_DEBUGMODE);
            // Only the exact string "1" enables debug mode. A missing key, "0" or "true" gives
            // false. If an exception is thrown, the earlier value stays.
            debugMode = "1".equals(debugModeStr);
        }
        catch (Exception e) {
            OctopusUtils.logException("Error occurred while doing startup init: ", e);
        }

        // Initialize startup classes
        try {
            // Kept in a separate try so that a failure while reading the meta-data still lets the
            // startup classes run.
            initializeStartupClasses();
        }
        catch (Exception e) {
            OctopusUtils.logException("Error initialing startup classes: ", e);
        }
    }

    private void initializeStartupClasses() {
        // The application startup class name(s) are controlled by the preload file
        String preloadContent = getFromAssets(PRELOAD_FILE_NAME);
        if (!TextUtils.isEmpty(preloadContent)) {
            // Newlines become separators before splitting, so names may be given one per line or
            // separated by ';'. For example, "a.B;\nc.D\n" becomes "a.B;;c.D;", which splits to
            // ["a.B", "", "c.D"]. Spaces are not trimmed, and a name with a space in it fails in
            // Class.forName.
            String[] applicationStartupClassNames = preloadContent.replace("\n", ";").split(";");

            for (String applicationStartupClassName : applicationStartupClassNames) {
                // Empty pieces, such as those from ";;", are skipped.
                if (!TextUtils.isEmpty(applicationStartupClassName)) {
                    try {
                        Class<?> applicationStartupClass = Class.forName(applicationStartupClassName);
                        Method applicationStartupMethod = applicationStartupClass.getMethod(METHOD_APPLICATION_STARTUP);
                        // onApplicationStartup must be public, static and take no arguments, since
                        // invoke receives a null target.
                        applicationStartupMethod.invoke(null);
                    }
                    catch (ClassNotFoundException e) {
                        OctopusUtils.logException("Activity Startup class was not found: ", e);
                    }
                    catch (NoSuchMethodException e) {
                        OctopusUtils.logException("Activity Startup class does not contain a proper doStartupInitialize method: ", e);
                    }
                    catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the file text with '\n' after each line. Returns null if the asset is missing or
     * reading fails.
     */
    private String getFromAssets(String fileName) {
        String result = null;
        InputStreamReader inputReader = null;

        try {
            try {
                inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            }
            catch (IOException e1) {
                // A missing asset is treated as a normal case: it returns null without logging.
                return result;
            }
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            StringBuilder text = new StringBuilder();

            while ((line = bufReader.readLine()) != null) {
                text.append(line).append('\n');
            }

            // result is assigned only after the whole file is read. A read error part way through
            // therefore still returns null.
            result = text.toString();
        }
        catch (Exception e) {
            OctopusUtils.logException("Error occurred while loading preload config file: ", e);
        }
        finally {
            // Closing the reader closes the asset stream under it.
            if (inputReader != null) {
                try {
                    inputReader.close();
                }
                catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Registers an event callback with this application
     * 
     * @param <T>
     * @param eventName
     * @param callback
     */
    public <T extends EventArgs> void registerEventCallback(String eventName, EventCallback<T> callback) {
        eventManager.registerEventCallback(eventName, callback);
    }

    /**
     * Unregisters an event callback with this application
     * 
     * @param <T>
     * @param eventName
     * @param callback
     */
    public <T extends EventArgs> void unregisterEventCallback(String eventName, EventCallback<T> callback) {
        eventManager.unregisterEventCallback(eventName, callback);
    }

    /**
     * Fires an event registered with this application
     * 
     * @param eventName
     * @param eventArgs
     */
    public void fireEvent(String eventName, final EventArgs eventArgs) {
        eventManager.fireEvent(eventName, eventArgs);
    }
}
