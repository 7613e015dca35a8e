// Stand-in for Unity's player activity, which comes with the Unity engine and is not served here.
// It only lets ULHealthActivity hand on to an activity of this name.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty in this stub, so no engine starts; Unity's own activity creates and shows a UnityPlayer.
 */
public class UnityPlayerActivity extends Activity {
}
