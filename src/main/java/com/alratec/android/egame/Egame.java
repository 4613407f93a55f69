/*
 * Connects a payment SDK to Unity running inside OctopusActivity. onActivityStartup matches the
 * static method OctopusActivity looks up by reflection for startup classes listed in its
 * meta-data, and it hooks SDK setup to the activity's onCreate event and SDK exit to its onDestroy
 * event. Unity calls init to name the receiving game object, then either order overload. The
 * shared isPaying flag lets only one purchase run at a time, and each outcome goes back to Unity
 * through onBillingResult. The orderInfos map is a separate static store keyed by order id.
 */
package com.alratec.android.egame;

import android.app.AlertDialog;
import android.view.WindowManager;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.alratec.android.ActivityEventArgs;
import com.alratec.android.ActivityEventCallback;
import com.alratec.android.OctopusActivity;
import com.alratec.android.OctopusUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * EgamePay支付SDK与Unity之间的桥接类:
 * 1、在Activity的onCreate事件中初始化SDK
 * 2、在Activity的onDestroy事件中调用SDK退出
 * 3、支付结束后通过onBillingResult把结果发送给Unity
 */
public class Egame {

    public Egame() {}

    /**
     * OctopusActivity calls startup classes from its constructor, so both callbacks are registered
     * before the activity's own onCreate event is fired.
     */
    public static void onActivityStartup() {
        OctopusActivity.getInstance().registerEventCallback(OctopusActivity.EVENT_ONCREATE, new ActivityEventCallback() {
            @Override
            public void invoke(ActivityEventArgs arg) {
                try {
                    // The catch keeps a failing setup from escaping into the activity's event
                    // dispatch, on top of the catch inside internalInitEgame.
                    internalInitEgame();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        OctopusActivity.getInstance().registerEventCallback(OctopusActivity.EVENT_ONDESTROY, new ActivityEventCallback() {
            @Override
            public void invoke(ActivityEventArgs arg) {
                try {
                    // Both listener methods are empty, so the user's choice has no effect here.
                    // ExitGame is different: there, choosing exit finishes the activity.
                    EgamePay.exit(OctopusActivity.getInstance(), new EgameExitListener() {

                        public void exit() {

                        }

                        public void cancel() {

                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 设置接收支付结果的Unity游戏对象名
     *
     * @param unityGameObjectName
     */
    public static void init(String unityGameObjectName) {
        // The name is held statically, and onBillingResult sends nothing while it is still null.
        Egame.unityGameObjectName = unityGameObjectName;
    }

    /**
     * 空实现，SDK的初始化在Activity的onCreate事件中完成
     */
    public static void initEgame() {
        OctopusActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {

            }

        });
    }

    /**
     * 订单结果
     *
     * @param success true:支付成功，false:支付失败或取消
     * @param paycode 订单计费点
     */
    public static void onBillingResult(boolean success, String paycode) {
        // The argument is "success;code". For example, a successful order of "item01" sends
        // "true;item01", and a failed order with a null code sends "false;".
        if (unityGameObjectName != null)
            OctopusActivity.getInstance().sendUnityMessage(unityGameObjectName, "OnBillingFinish", String.format("%s;%s", success, paycode == null ? "" : paycode));
    }

    /**
     * 返回Egame.java 的变量：isPaying;
     *
     * @return Egame.java 的变量：isPaying;
     */
    public static boolean getIsPaying() {
        return isPaying;
    }

    /**
     * 固定计费点
     *
     * @param paycode 固定计费点,开发者需确保是平台计费点
     */
    public static void order(final String paycode) {
        // The flag is tested and set on the caller's thread. An order made while another is
        // pending is dropped with no result sent. Every listener branch and the catch below clear
        // the flag, so the flag stays set until one of them runs.
        if (!isPaying) {
            isPaying = true;
            // The dialog work and the pay call are posted to the UI thread, so order returns
            // before any result arrives.
            OctopusActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        // The builder is made ahead of the pay call and shown from whichever
                        // listener method runs, so each outcome shows a dialog with the title set
                        // below.
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(OctopusActivity.getInstance());
                        HashMap<String, String> payParams = new HashMap<String, String>();

                        // 固定计费点
                        payParams.put("toolsAlias", paycode);

                        dialog.setTitle("支付SDK");

                        EgamePay.pay(OctopusActivity.getInstance(), payParams, new EgamePayListener() {

                            public void paySuccess(Map<String, String> params) {
                                dialog.setMessage("道具支付成功");
                                dialog.show();
                                OctopusUtils.logDebug("道具支付成功");
                                Egame.onBillingResult(true, paycode);
                                isPaying = false;
                            }

                            public void payFailed(Map<String, String> params, int errorCode) {
                                dialog.setMessage("道具支付失败：错误代码：" + errorCode);
                                dialog.show();
                                OctopusUtils.logDebug("道具支付失败：错误代码：" + errorCode);
                                Egame.onBillingResult(false, paycode);
                                isPaying = false;
                            }

                            public void payCancel(Map<String, String> params) {
                                dialog.setMessage("道具支付已取消");
                                dialog.show();
                                OctopusUtils.logDebug("道具支付已取消");
                                Egame.onBillingResult(false, paycode);
                                isPaying = false;
                            }

                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // A failure that throws is reported to Unity as a failed order, and the
                        // flag is cleared so a later order is accepted.
                        Egame.onBillingResult(false, paycode);
                        isPaying = false;
                    }
                }
            });
        }
    }

    /**
     * Here the cp string, not a pay code, is what goes back to Unity. For example, cp "order42"
     * paid successfully sends "true;order42".
     */
    public static void order(final String cp, final String price) {
        if (!isPaying) {
            isPaying = true;
            OctopusActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        final AlertDialog.Builder dialog = new AlertDialog.Builder(OctopusActivity.getInstance());
                        HashMap<String, String> payParams = new HashMap<String, String>();
                        // 道具价格
                        payParams.put("toolsPrice", price);

                        //把需要传给cp的数据保存在支付参数里面
                        payParams.put("cpParams", cp);

                        dialog.setTitle("支付SDK");

                        EgamePay.pay(OctopusActivity.getInstance(), payParams, new EgamePayListener() {

                            public void paySuccess(Map<String, String> params) {
                                dialog.setMessage("道具支付成功");
                                dialog.show();
                                OctopusUtils.logDebug("道具支付成功");
                                Egame.onBillingResult(true, cp);
                                isPaying = false;
                            }

                            public void payFailed(Map<String, String> params, int errorCode) {
                                dialog.setMessage("道具支付失败：错误代码：" + errorCode);
                                dialog.show();
                                OctopusUtils.logDebug("道具支付失败：错误代码：" + errorCode);
                                Egame.onBillingResult(false, cp);
                                isPaying = false;
                            }

                            public void payCancel(Map<String, String> params) {
                                dialog.setMessage("道具支付已取消");
                                dialog.show();
                                OctopusUtils.logDebug("道具支付已取消");
                                Egame.onBillingResult(false, cp);
                                isPaying = false;
                            }

                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Egame.onBillingResult(false, cp);
                        isPaying = false;
                    }

                }
            });
        }
    }

    // 显示SDK退出界面，确认退出后结束Activity
    public static void ExitGame() {
        OctopusUtils.logDebug("Egame: ExitGame...1");
        // The activity is finished only when the exit listener's exit method runs. Cancel leaves
        // the game running.
        OctopusActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                EgamePay.exit(OctopusActivity.getInstance(), new EgameExitListener() {

                    public void exit() {
                        OctopusActivity.getInstance().finish();
                    }

                    public void cancel() {

                    }
                });
            }
        });
    }

    // 更多精选游戏
    public static void moreGames() {
        // Unlike ExitGame, this calls the SDK directly on the caller's thread.
        EgamePay.moreGame(OctopusActivity.getInstance());
    }

    // 保存订单信息
    public static void saveOrderInfo(String orderId, String extInfo) {
        // Saving an id that is already present replaces its old extInfo. getOrderInfo returns null
        // for an id that was never saved.
        orderInfos.put(orderId, extInfo);
    }

    public static String getOrderInfo(String orderId) {
        return orderInfos.get(orderId);
    }

    private static void internalInitEgame() {
        try {
            OctopusUtils.logDebug("Egame: Initing...1");
            EgamePay.init(OctopusActivity.getInstance());
            // This is the same keep-screen-on flag that OctopusActivity.onCreate adds, and it runs
            // within that onCreate event.
            OctopusActivity.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            OctopusUtils.logDebug("Egame: Initing...2");
            OctopusUtils.logDebug("Egame: Initing...3");
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private static String unityGameObjectName;

    /**
     * The flag is package-private and shared by both order overloads. It is set on the caller's
     * thread and cleared from the listener methods or the catch.
     */
    static boolean isPaying;

    /**
     * The map is static, so its entries last as long as the class stays loaded.
     */
    private static Map<String, String> orderInfos = new HashMap<String, String>();

}
