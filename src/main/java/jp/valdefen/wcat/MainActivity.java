/*
 * Each callback runs the superclass first and is handed on only once an operator has been set in
 * BaseSdkOperator.mOperator, so callbacks that arrive before any init reach the superclass alone.
 * Activity results and new intents also need the static ActivityResult or NewIntent flag, which
 * gates them for whichever operator is current.
 */
package jp.valdefen.wcat;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/** The game's activity: hands its lifecycle, results and new intents to the operator that init set. */
public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onResume() {
		super.onResume();
		if (BaseSdkOperator.mOperator != null) {
			BaseSdkOperator.mOperator.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BaseSdkOperator.mOperator != null) {
			BaseSdkOperator.mOperator.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (BaseSdkOperator.mOperator != null) {
			BaseSdkOperator.mOperator.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (BaseSdkOperator.mOperator != null) {
			BaseSdkOperator.mOperator.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An operator that is set but has not turned ActivityResult on gets no results; only the
		// superclass sees them.
		if (BaseSdkOperator.mOperator != null && BaseSdkOperator.ActivityResult) {
			BaseSdkOperator.mOperator.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The same gate as for results, with the NewIntent flag.
		if (BaseSdkOperator.mOperator != null && BaseSdkOperator.NewIntent) {
			BaseSdkOperator.mOperator.onNewIntent(intent);
		}
	}
}
