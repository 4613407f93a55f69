/*
 * Tests OctopusApplication, OctopusActivity and OctopusUtils under Robolectric, mostly through
 * what they leave behind: entries in the static ran list, event names collected by callbacks, and
 * log lines read back by tag. Some tests change the manifest meta-data before the code that reads
 * it runs. Others build the activity without setup, so that callbacks are registered before any
 * lifecycle step. The logs helper is public static, and EgameTest reuses it.
 */
package com.alratec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.alratec.android.event.EventArgs;
import com.alratec.android.event.EventCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OctopusTest {

    /** Each startup class below adds the application or activity it ran in, with its own name. */
    static final List<List<Object>> ran = new ArrayList<List<Object>>();

    /**
     * Defines only the application hook. The application-instance checks find it and the
     * activity-instance checks never do.
     */
    public static class First {
        public static void onApplicationStartup() {
            ran.add(Arrays.asList(OctopusApplication.getInstance(), "First"));
        }
    }

    /**
     * Defines both hooks, so each entry's instance shows whether it ran for the application or for
     * an activity.
     */
    public static class Second {
        public static void onApplicationStartup() {
            ran.add(Arrays.asList(OctopusApplication.getInstance(), "Second"));
        }

        public static void onActivityStartup() {
            ran.add(Arrays.asList(OctopusActivity.getInstance(), "Second"));
        }
    }

    /**
     * Declares no startup method, for the listed class that lacks one in the preload test.
     */
    public static class NoMethod {
    }

    /**
     * Returns the messages for the tag in the order they were logged, for example
     * ["GameObject.First(a)", "Other.Second(b)"] for "Unity".
     */
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Returns the meta-data bundle that Robolectric's package manager holds for the app. Keys put
     * into it here are there for meta-data reads made later in the same test.
     */
    static Bundle metaData() {
        OctopusApplication app = OctopusApplication.getInstance();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    @Test
    public void applicationReadsDebugModeAndFiresItsEvents() {
        // This reads the flag set while Robolectric started the manifest's application, before
        // this test changed any meta-data.
        assertTrue(OctopusApplication.getIsDebugMode());

        // Only "1" turns debug mode on.
        metaData().putString(OctopusApplication.METADATA_KEY_DEBUGMODE, "true");
        // A second application built by hand can take callbacks before attachBaseContext runs;
        // Robolectric's own application has already passed that step.
        OctopusApplication app = new OctopusApplication();
        List<String> events = new ArrayList<String>();
        for (String name : new String[] {OctopusApplication.EVENT_ONATTACHBASECONTEXT, OctopusApplication.EVENT_ONCREATE}) {
            app.registerEventCallback(name, arg -> events.add(name));
        }
        // The test shares OctopusApplication's package, so it can call these lifecycle methods
        // directly, in the order Android uses.
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();

        assertEquals(Arrays.asList("onAttachBaseContext", "onCreate"), events);
        assertFalse(OctopusApplication.getIsDebugMode());
    }

    @Test
    public void preloadRunsEachListedClassOnceAndLogsTheBadOnes() {
        // The asset separates names by ';' and by lines, with a missing class and one without the method.
        OctopusApplication app = OctopusApplication.getInstance();
        // No setup is called here. The count of exactly 1 checks that startup of the application
        // Robolectric created ran each listed class once.
        assertEquals(1, Collections.frequency(ran, Arrays.asList(app, "First")));
        assertEquals(1, Collections.frequency(ran, Arrays.asList(app, "Second")));
        String log = String.join("\n", logs(OctopusUtils.LOG_TAG));
        assertTrue(log.contains("class was not found"));
        assertTrue(log.contains("does not contain a proper"));
    }

    @Test
    public void activityRunsItsStartupClassesWhileConstructed() {
        metaData().putString("octopus.activityStartupClass_2", "com.alratec.android.Missing");
        metaData().putString("octopus.activityStartupClass_3", OctopusTest.Second.class.getName());

        // get() only constructs the activity, with no lifecycle steps. An entry for this instance
        // shows the startup classes ran during construction.
        OctopusActivity activity = Robolectric.buildActivity(OctopusActivity.class).get();

        assertEquals(1, Collections.frequency(ran, Arrays.asList(activity, "Second")));
        assertTrue(String.join("\n", logs(OctopusUtils.LOG_TAG)).contains("class was not found"));
    }

    @Test
    public void lifecycleEventsReachCallbacksUntilUnregistered() {
        // The controller is not set up yet, so the callbacks below are in place before onCreate
        // fires.
        ActivityController<OctopusActivity> controller = Robolectric.buildActivity(OctopusActivity.class);
        OctopusActivity activity = controller.get();
        List<String> events = new ArrayList<String>();
        for (String name : new String[] {"onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy"}) {
            activity.registerEventCallback(name, arg -> events.add(name));
        }
        EventCallback<ActivityResultEventArgs> result = arg -> events.add(arg.requestCode + "," + arg.resultCode + "," + arg.data.getAction());
        activity.registerEventCallback(OctopusActivity.EVENT_ONACTIVITYRESULT, result);
        EventCallback<EventArgs> custom = arg -> events.add("custom");
        activity.registerEventCallback("custom", custom);
        // The same callback goes to both the activity and the application. Each fire below adds
        // one "custom", not two, so the two keep separate registrations.
        OctopusApplication.getInstance().registerEventCallback("custom", custom);

        // restart() yields onRestart then onStart, with no onResume. That is why onStart appears
        // twice in the expected list and onResume once.
        controller.setup().pause().stop().restart();
        // The callback joins requestCode, resultCode and the intent action, so 7, 1 and "done"
        // give "7,1,done".
        activity.onActivityResult(7, 1, new Intent("done"));
        activity.fireEvent("custom", new ActivityEventArgs());
        OctopusApplication.getInstance().fireEvent("custom", new ApplicationEventArgs());
        activity.unregisterEventCallback("custom", custom);
        OctopusApplication.getInstance().unregisterEventCallback("custom", custom);
        // These fires come after unregistering and must add nothing. The list goes straight from
        // the two "custom" entries to onPause.
        activity.fireEvent("custom", new ActivityEventArgs());
        OctopusApplication.getInstance().fireEvent("custom", new ApplicationEventArgs());
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "7,1,done", "custom", "custom", "onPause", "onStop", "onDestroy"), events);
    }

    @Test
    public void activityKeepsTheScreenOn() {
        OctopusActivity activity = Robolectric.buildActivity(OctopusActivity.class).setup().get();

        int flags = activity.getWindow().getAttributes().flags;
        // Only the FLAG_KEEP_SCREEN_ON bit is tested; other flags may be set as well.
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void messagesReachUnityInOrder() {
        OctopusActivity activity = Robolectric.buildActivity(OctopusActivity.class).setup().get();

        // The two-argument sendUnityMessage goes to the object named here, as
        // "GameObject.First(a)". The three-argument form names its own object.
        OctopusActivity.init("GameObject");
        activity.sendUnityMessage("First", "a");
        activity.sendUnityMessage("Other", "Second", "b");

        assertEquals(Arrays.asList("GameObject.First(a)", "Other.Second(b)"), logs("Unity"));
    }

    @Test
    public void debugLinesAppearOnlyInDebugMode() {
        // Debug mode is turned off through the activity and back on through the application. The
        // later checks pass only if both classes share one flag.
        OctopusActivity.setDebugMode(false);
        OctopusUtils.logDebug("hidden");
        OctopusApplication.setDebugMode(true);
        OctopusUtils.logDebug("shown");

        assertTrue(OctopusActivity.getIsDebugMode());
        assertTrue(logs(OctopusUtils.LOG_TAG).contains("shown"));
        assertFalse(logs(OctopusUtils.LOG_TAG).contains("hidden"));
    }
}
