// Stand-in for Unity's player activity (the engine is not rebuilt): a plain Activity that MainActivity extends.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty: unlike Unity's, it starts no player or engine.
 */
public class UnityPlayerActivity extends Activity {
}
