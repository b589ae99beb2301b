/*
 * Drives MainActivity through a result, a new intent and a pause, resume, pause, stop, destroy run
 * after TS.init has set an operator, then checks that SQwanCore logged each handed-on call in
 * order.
 */
package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sqwan.msdk.SQwanCore;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theGamesActivityHandsItsLifecycleToTheSdk() {
		// With no account signed in, login answers the cancelled code, so init needs no server and
		// passes an empty host.
		SQwanCore.getInstance().signIn(null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		new TS().init("GameRoot", "OnLogin", "OnLogout", "OnPay", "");
		// Drops the init and login entries so that only what the lifecycle causes is compared.
		ShadowLog.clear();

		Intent request = new Intent(Intent.ACTION_PICK);
		controller.get().startActivityForResult(request, 7);
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
		controller.newIntent(new Intent(Intent.ACTION_VIEW));
		controller.pause().resume().pause().stop().destroy();

		// Activity.RESULT_OK is -1, hence "7 -1". showExitDailog is expected between onStop and
		// onDestroy, and after the clear the game receives only OnLogout.
		assertEquals(List.of("onActivityResult 7 -1", "onNewIntent Intent { act=android.intent.action.VIEW }",
				"onPause", "onResume", "onPause", "onStop", "showExitDailog", "onDestroy"), TSTest.logs(SQwanCore.TAG));
		assertEquals(List.of("GameRoot.OnLogout()"), TSTest.logs(UnityPlayer.TAG));
	}
}
