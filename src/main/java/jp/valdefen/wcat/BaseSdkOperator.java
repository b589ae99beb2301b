package jp.valdefen.wcat;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class BaseSdkOperator {

	// Set by an operator's init; the game's activity reads them to hand on its lifecycle, its
	// activity results and its new intents.
	public static BaseSdkOperator mOperator = null;
	public static boolean ActivityResult = false;
	public static boolean NewIntent = false;

	protected Activity mCurActivity = null;
	protected String mHost = "";
	private String mGameObject = "";

	protected void sdkInit(String gameObject, String host, String extra) {
		mGameObject = gameObject;
		mHost = host;
		mCurActivity = UnityPlayer.currentActivity;
	}

	protected void ExternallCall(String method) {
		ExternallCall(method, "");
	}

	protected void ExternallCall(String method, String param) {
		UnityPlayer.UnitySendMessage(mGameObject, method, param);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}
}
