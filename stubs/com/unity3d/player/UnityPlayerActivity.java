// Stand-in for the Unity engine's UnityPlayerActivity, which is not rebuilt: like the engine's
// activity, it makes itself UnityPlayer's current activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
