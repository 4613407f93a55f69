/*
 * Tests the Egame bridge against the EgamePay class shown, which logs each call under "EgamePay"
 * and posts pay answers to the main looper. Each test starts from a set-up activity and
 * Egame.init("Shop"). A payment's answer therefore exists only after the looper is idled. Tests
 * read it both as the latest dialog's message and as the "Shop.OnBillingFinish(success;id)" lines
 * logged under "Unity".
 */
package com.alratec.android.egame;

import static com.alratec.android.OctopusTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import cn.egame.terminal.paysdk.EgamePay;

import com.alratec.android.OctopusActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EgameTest {

    private ActivityController<OctopusActivity> controller;

    @Before
    public void startActivity() {
        // setup() runs onCreate, which logs "init OctopusActivity" first. That is why tests read
        // later EgamePay lines from index 1.
        controller = Robolectric.buildActivity(OctopusActivity.class).setup();
        Egame.init("Shop");
    }

    /** Lets the payment stand-in answer, then returns what the latest dialog says. */
    private static String answer() {
        // Idling runs the posted pay answer, so the dialog checked below exists only after this
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void sdkInitFollowsOnCreateAndExitOnDestroy() {
        assertEquals(Arrays.asList("init OctopusActivity"), logs("EgamePay"));

        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("init OctopusActivity", "exit OctopusActivity"), logs("EgamePay"));
    }

    @Test
    public void orderAtPayPointReportsTheOutcomeAndDropsASecondOrder() {
        EgamePay.setNextOutcome(EgamePay.Outcome.SUCCESS);
        Egame.order("1001");
        // The first order has not been answered yet, since the looper was not idled. This second
        // order must leave no pay line and no Unity message.
        Egame.order("1002");

        assertEquals("道具支付成功", answer());
        assertEquals(Arrays.asList("init OctopusActivity", "pay {toolsAlias=1001}"), logs("EgamePay"));
        assertEquals(Arrays.asList("Shop.OnBillingFinish(true;1001)"), logs("Unity"));
    }

    @Test
    public void everyOutcomeLetsTheNextOrderThrough() {
        // With no outcome set, pay fails with error code -1, which shows in the dialog text.
        Egame.order("1");
        assertEquals("道具支付失败：错误代码：-1", answer());
        EgamePay.setNextOutcome(EgamePay.Outcome.CANCEL);
        Egame.order("2");
        assertEquals("道具支付已取消", answer());
        EgamePay.setNextOutcome(EgamePay.Outcome.SUCCESS);
        // setNextOutcome covers one pay call only. Order "3" succeeds and order "4" falls back to
        // failure, giving "false;4".
        Egame.order("3");
        answer();
        Egame.order("4");
        answer();

        assertEquals(Arrays.asList("Shop.OnBillingFinish(false;1)", "Shop.OnBillingFinish(false;2)",
                "Shop.OnBillingFinish(true;3)", "Shop.OnBillingFinish(false;4)"), logs("Unity"));
    }

    @Test
    public void pricedOrderPassesPriceAndCp() {
        Egame.order("cp7", "6");

        // The two-argument order still fails by default. Its id for Unity is the cp value, so
        // "cp7" shows up, not the price.
        assertEquals("道具支付失败：错误代码：-1", answer());
        String pay = logs("EgamePay").get(1);
        assertTrue(pay.contains("toolsPrice=6") && pay.contains("cpParams=cp7"));
        assertEquals(Arrays.asList("Shop.OnBillingFinish(false;cp7)"), logs("Unity"));
    }

    @Test
    public void nothingGoesToUnityBeforeInit() {
        // A null name is the state before any init.
        Egame.init(null);
        Egame.order("1001");

        assertEquals("道具支付失败：错误代码：-1", answer());
        assertEquals(Collections.emptyList(), logs("Unity"));
    }

    @Test
    public void exitGameFinishesOnlyOnConfirm() {
        OctopusActivity activity = controller.get();

        Egame.ExitGame();
        // Only the dialog buttons decide, and the looper is idled after each click before
        // isFinishing is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        Egame.ExitGame();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGamesCallsTheSdk() {
        Egame.moreGames();

        assertEquals("moreGame OctopusActivity", logs("EgamePay").get(1));
    }

    @Test
    public void orderInfoIsSavedAndOverwritten() {
        Egame.saveOrderInfo("o1", "first");
        Egame.saveOrderInfo("o1", "second");

        // Saving again under "o1" replaces the value, and an unknown key gives null rather than an
        // error.
        assertEquals("second", Egame.getOrderInfo("o1"));
        assertNull(Egame.getOrderInfo("unknown"));
    }
}
