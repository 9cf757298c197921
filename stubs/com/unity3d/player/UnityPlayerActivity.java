// Stand-in for Unity's player activity, which is not rebuilt here: a plain Activity that shows
// nothing, so that the game's activity can be declared, started and opened from notifications.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's class, which creates its player in onCreate.
 */
public class UnityPlayerActivity extends Activity {

}
