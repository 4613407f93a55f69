// Stand-in for Unity's player activity, which can't be had here: a plain Activity for OctopusActivity to
// extend. In a game, Unity's own class replaces it and renders the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
