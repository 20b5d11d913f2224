// Stand-in for Unity's player (the engine is not rebuilt): each message sent to a game object is written
// as a log line under the tag "UnitySendMessage", as "GameObject.Method: message".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnitySendMessage";

	/**
	 * Only logs; Unity's player passes the message to the named game object's method.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, gameObject + "." + methodName + ": " + message);
	}
}
