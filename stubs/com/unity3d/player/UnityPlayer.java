// Stand-in for Unity's player, which can't be had here: UnitySendMessage only logs what Unity would
// receive, under the tag "Unity", as "object.method(args)".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String args) {
        Log.i("Unity", gameObject + "." + method + "(" + args + ")");
    }
}
