package com.alratec.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alratec.android.event.EventArgs;
import com.alratec.android.event.EventCallback;
import com.alratec.android.event.EventManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Extends UnityPlayerActivity and fires events for the activity lifecycle (create, start, resume, pause, stop,
 * restart, destroy) and for activity results.
 * 
 * The EventManager system built into this class should be used to communicate with other classes inside the android
 * project
 * 
 * Also added an activity startup class functionality. This is a class defined in an option metadata key for this activity tag.
 * <p>For example, we defined a class com.test.MyActivityStartup, and I want octopus to start running methods in this class
 * during activity start up:</p> <p> &lt;meta-data android:name="octopus.activityStartupClass_1" android:value="com.test.MyActivityStartup" /&gt;</p>
 * You can have more than one startup class by adding another meta-data key such as octopus.activityStartupClass_1 octopus.activityStartupClass_2 etc etc
 * 
 * The class must contain a static void onActivityStartup() method so we can invoke it through reflection 
 * 
 */
public class OctopusActivity extends UnityPlayerActivity {
    
    /**
     * Method that will be called when the activity is created. For this to get called, then the startup class must be defined
     */
    public static final String METHOD_ACTIVITY_STARTUP = "onActivityStartup";

    /**
     * The regex that will be matched against to find activity startup class meta data keys
     */
    public static final String METADATA_KEY_STARTUPCLASSES = "octopus\\.activityStartupClass_[0-9]+";

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // EVENTS
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String EVENT_ONCREATE = "onCreate";
    public static final String EVENT_ONSTART = "onStart";
    public static final String EVENT_ONRESUME = "onResume";
    public static final String EVENT_ONPAUSE = "onPause";
    public static final String EVENT_ONSTOP = "onStop";
    public static final String EVENT_ONRESTART = "onRestart";
    public static final String EVENT_ONDESTROY = "onDestroy";
    public static final String EVENT_ONACTIVITYRESULT = "onActivityResult";
    public static final String EVENT_ONSCREENON = "onScreenOn";
    public static final String EVENT_ONSCREENOFF = "onScreenOff";
    public static final String EVENT_ONUSERPRESENT = "onUserPresent";

    private final EventManager eventManager;

    /**
     * Set in the constructor, so it points at the most recently constructed activity even before
     * its onCreate has run.
     */
    private static OctopusActivity instance;
    /**
     * Null until init is called, and the one-argument sendUnityMessage passes it on as it is.
     */
    private static String unityGameObjectName;

    /**
     * Initializes the EventManager
     */
    public OctopusActivity() {
        // The constructor runs the startup classes, so those classes run once for every activity
        // instance that is created.
        OctopusUtils.logDebug("Initializing OctopusActivity");
        // Assigned before doStartupInitialization so that startup classes calling getInstance()
        // get this activity.
        instance = this;
        // Must exist before doStartupInitialization, because startup classes register their
        // callbacks here through getInstance(). Those callbacks then receive this activity's
        // onCreate event.
        eventManager = new EventManager();

        //Do any initialization of the activity that needs to be done before we start up
        doStartupInitialization();
    }

    public static void init(String unityGameObjectName) {
        OctopusUtils.logDebug("OctopusActivity: init");
        OctopusActivity.unityGameObjectName = unityGameObjectName;
    }

    /**
     * Gets the instance of this activity for use.
     * 
     * @return the most recently constructed activity
     */
    public static OctopusActivity getInstance() {
        return instance;
    }

    /**
     * The debug flag is one static value in OctopusApplication, shared by every activity instance.
     */
    public static boolean getIsDebugMode() {
        return OctopusApplication.getIsDebugMode();
    }

    public static void setDebugMode(boolean debugMode) {
        OctopusApplication.setDebugMode(debugMode);
    }

    /**
     * Goes to the object named by init. That name is null if init has not been called.
     */
    public void sendUnityMessage(String method, final String args) {
        sendUnityMessage(unityGameObjectName, method, args);
    }

    public void sendUnityMessage(final String gameObject, final String method, final String args) {
        OctopusUtils.logDebug("OctopusActivity: sendUnityMessage");
        // The message is posted to the UI thread, so this returns before Unity receives it.
        // Messages keep the order in which they were posted.
        runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayer.UnitySendMessage(gameObject, method, args);
            }
        });
    }

    /**
     * Registers an event callback with this activity
     * 
     * @param <T>
     * @param eventName
     * @param callback
     */
    public <T extends EventArgs> void registerEventCallback(String eventName, EventCallback<T> callback) {
        // Each activity instance has its own EventManager. Callbacks registered on an earlier
        // instance do not receive this instance's events.
        eventManager.registerEventCallback(eventName, callback);
    }

    /**
     * Unregisters an event callback with this activity
     * 
     * @param <T>
     * @param eventName
     * @param callback
     */
    public <T extends EventArgs> void unregisterEventCallback(String eventName, EventCallback<T> callback) {
        eventManager.unregisterEventCallback(eventName, callback);
    }

    /**
     * Fires an event registered with this activity
     * 
     * @param eventName
     * @param eventArgs
     */
    public void fireEvent(String eventName, final EventArgs eventArgs) {
        // Any event name may be fired, not only the lifecycle constants, so other classes can use
        // this manager for their own events.
        eventManager.fireEvent(eventName, eventArgs);
    }

    protected void onCreate(Bundle icicle) {
        // Every lifecycle event fires after the super call, so listeners see the state after the
        // base class has handled the step.
        super.onCreate(icicle);

        // Add keep screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The keep-screen-on flag is already set when onCreate listeners run.
        eventManager.fireEvent(EVENT_ONCREATE, new ActivityEventArgs());
    }

    @Override
    protected void onStart() {
        super.onStart();
        eventManager.fireEvent(EVENT_ONSTART, new ActivityEventArgs());
    }

    @Override
    protected void onResume() {
        super.onResume();

        eventManager.fireEvent(EVENT_ONRESUME, new ActivityEventArgs());
    }

    @Override
    protected void onPause() {
        super.onPause();

        eventManager.fireEvent(EVENT_ONPAUSE, new ActivityEventArgs());
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventManager.fireEvent(EVENT_ONSTOP, new ActivityEventArgs());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        eventManager.fireEvent(EVENT_ONRESTART, new ActivityEventArgs());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventManager.fireEvent(EVENT_ONDESTROY, new ActivityEventArgs());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // The device is not in landscape mode
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fire event
        ActivityResultEventArgs args = new ActivityResultEventArgs();
        // The event fires before super.onActivityResult, so listeners see the result before the
        // base class does.
        args.requestCode = requestCode;
        args.resultCode = resultCode;
        args.data = data;
        eventManager.fireEvent(OctopusActivity.EVENT_ONACTIVITYRESULT, args);

        super.onActivityResult(requestCode, resultCode, data);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // STARTUP METHODS
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    private void doStartupInitialization() {
        // Catches everything so that a startup failure is logged and never aborts construction of
        // the activity.
        try {
            initializeStartupClasses();
        }
        catch (Exception e) {
            OctopusUtils.logException("Error initialing startup classes: ", e);
        }
    }

    private void initializeStartupClasses() {
        // Lookup the class meta-data key
        Map<String, String> activityStartupClasses = OctopusUtils.getMetaDataValues(METADATA_KEY_STARTUPCLASSES);
        // A null map means no matching meta-data keys, and then no startup class runs.
        if (activityStartupClasses != null) {
            // Iterate over each and do startup for them
            for (Map.Entry<String, String> kv : activityStartupClasses.entrySet()) {
                String activityStartupClassName = kv.getValue();
                // Keys with an empty value are skipped without logging.
                if (!TextUtils.isEmpty(activityStartupClassName)) {
                    // Each class has its own try, so one bad class does not stop the rest of the
                    // list.
                    try {
                        Class<?> activityStartupClass = Class.forName(activityStartupClassName);
                        // onActivityStartup must be public and take no arguments. It must also be
                        // static, because invoke receives no target object. Any other throwable
                        // escapes these catches and ends the loop in doStartupInitialization.
                        Method activityStartupMethod = activityStartupClass.getMethod(METHOD_ACTIVITY_STARTUP);
                        activityStartupMethod.invoke(null);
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
                        // Wraps an exception thrown inside onActivityStartup itself.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
