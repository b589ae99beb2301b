// Stand-in for the 37 SDK's SQwanCore, a sign-in and billing service that is not rebuilt. It
// signs in the account that the run hands it, answers pay as unpaid unless a test has set it to
// paid, and logs every other call under TAG.
package com.sqwan.msdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sqwan.msdk.api.SQResultListener;

import java.util.HashMap;

public class SQwanCore {

	public static final String TAG = "SQwanCore";
	// The code the SDK answers with when the player closes the sign-in dialog.
	public static final int CODE_CANCELLED = 204;

	private static SQwanCore instance;

	private Bundle account = null;
	private boolean paid = false;

	public static SQwanCore getInstance() {
		if (instance == null) {
			instance = new SQwanCore();
		}
		return instance;
	}

	/** The account that login and changeAccount report (userid, token, gid, pid); null for none. */
	public void signIn(Bundle account) {
		this.account = account;
	}

	/** For tests only: whether pay answers as paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void init(Context context, String appKey, SQResultListener listener) {
		Log.i(TAG, "init");
		listener.onSuccess(new Bundle());
	}

	public void login(Context context, SQResultListener listener) {
		Log.i(TAG, "login");
		answerAccount(listener);
	}

	public void changeAccount(Context context, SQResultListener listener) {
		Log.i(TAG, "changeAccount");
		answerAccount(listener);
	}

	private void answerAccount(SQResultListener listener) {
		if (account == null) {
			listener.onFailture(CODE_CANCELLED, "sign-in closed");
		} else {
			listener.onSuccess(new Bundle(account));
		}
	}

	public void setSwitchAccountListener(SQResultListener listener) {
		Log.i(TAG, "setSwitchAccountListener");
	}

	public void submitRoleInfo(HashMap<String, String> infos) {
		Log.i(TAG, "submitRoleInfo " + infos);
	}

	public void pay(Context context, String orderId, String productName, String currency, String serverId,
			String serverName, String extension, String roleId, String roleName, int roleLevel, int amount,
			int ratio, SQResultListener listener) {
		Log.i(TAG, "pay order=" + orderId + " product=" + productName + " amount=" + amount + currency + " server="
				+ serverId + " role=" + roleId + " extension=" + extension);
		if (paid) {
			listener.onSuccess(new Bundle());
		} else {
			listener.onFailture(-1, "unpaid");
		}
	}

	public void showExitDailog(Context context, SQResultListener listener) {
		Log.i(TAG, "showExitDailog");
		listener.onSuccess(new Bundle());
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onStop() {
		Log.i(TAG, "onStop");
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent " + intent);
	}
}
