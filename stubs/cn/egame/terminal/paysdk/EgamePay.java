// Stand-in for the carrier payment SDK, which can't be had here. It makes no payment: each call logs
// itself under the tag "EgamePay", and pay answers unpaid (payFailed) unless a test's own call of
// setNextOutcome has chosen another outcome. Like the real SDK's own screens, pay answers later, from
// the main thread's queue. exit shows a prompt whose buttons call the listener.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class EgamePay {

    public enum Outcome { SUCCESS, FAILED, CANCEL }

    /** The error code payFailed gets: no payment was made. */
    private static final int ERROR_UNPAID = -1;

    private static final String TAG = "EgamePay";

    private static Outcome nextOutcome = Outcome.FAILED;

    /** For tests only: how the next pay call ends. After that call, pay answers unpaid again. */
    public static void setNextOutcome(Outcome outcome) {
        nextOutcome = outcome;
    }

    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getSimpleName());
    }

    public static void pay(Activity activity, final Map<String, String> params, final EgamePayListener listener) {
        Log.i(TAG, "pay " + params);
        final Outcome outcome = nextOutcome;
        nextOutcome = Outcome.FAILED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (outcome == Outcome.SUCCESS) {
                    listener.paySuccess(params);
                }
                else if (outcome == Outcome.CANCEL) {
                    listener.payCancel(params);
                }
                else {
                    listener.payFailed(params, ERROR_UNPAID);
                }
            }
        });
    }

    public static void exit(Activity activity, final EgameExitListener listener) {
        Log.i(TAG, "exit " + activity.getClass().getSimpleName());
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .show();
    }

    public static void moreGame(Activity activity) {
        Log.i(TAG, "moreGame " + activity.getClass().getSimpleName());
    }
}
