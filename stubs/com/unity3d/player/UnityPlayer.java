// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt: it holds the game's current
// activity and logs each message sent to the game's scripts as gameObject.method(message).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "UnityPlayer";

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
