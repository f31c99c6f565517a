// Stand-in for the Unity engine's activity, which is not rebuilt here: a plain Activity, so the
// plug-in activity runs under Robolectric without the engine.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's class, which creates and shows its player view.
 */
public class UnityPlayerNativeActivity extends Activity {
}
