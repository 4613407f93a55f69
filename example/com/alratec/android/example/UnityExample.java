// The start, not a test: Android (here Robolectric) creates OctopusApplication and the launcher
// OctopusActivity from the manifest, then this plays Unity's part and prints what came back.
// Run it with: mvn -q test -Dtest=UnityExample
package com.alratec.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.alratec.android.OctopusActivity;
import com.alratec.android.egame.Egame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void play() {
        OctopusActivity activity = Robolectric.buildActivity(OctopusActivity.class).setup().get();

        Egame.init("Shop");
        Egame.order("1001");
        printDialog("order(1001)");
        Egame.order("cp7", "6");
        printDialog("order(cp7, 6)");
        Egame.saveOrderInfo("o1", "gold x10");
        System.out.println("getOrderInfo(o1): " + Egame.getOrderInfo("o1"));
        Egame.moreGames();
        Egame.ExitGame();
        printDialog("ExitGame()");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Unity") || item.tag.equals("EgamePay")) {
                System.out.println(item.tag + " received: " + item.msg);
            }
        }
        System.out.println("activity finished: " + activity.isFinishing());
    }

    /** Lets the main thread run what is queued, then prints what the latest dialog says. */
    private static void printDialog(String call) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(call + " dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
