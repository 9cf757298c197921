package com.evtatro.ironleague;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: the launcher and every notification open it.
 */
public class UnityIronSidePlayer extends UnityPlayerActivity {

}
