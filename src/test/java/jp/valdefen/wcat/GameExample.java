package jp.valdefen.wcat;

import com.sqwan.msdk.SQwanCore;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: does the Unity game's part against the plug-in and prints, as they happen,
 * what the stand-ins log (I/UnityPlayer: the messages the game receives, I/SQwanCore: the SDK's
 * calls) and every toast. Not part of the plain test run: mvn -B -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	private int toastsShown = 0;

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		GameServer server = new GameServer();
		server.addAccount("37-token-1", "g-1001");
		SQwanCore.getInstance().signIn(TSTest.account("37-token-1"));

		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		TS ts = new TS();
		ts.init("GameRoot", "OnLogin", "OnLogout", "OnPay", server.baseUrl());
		TSTest.awaitToast();
		printNewToast();

		ts.TsSubmitData(TSTest.ROLE);
		ts.TsPay(TSTest.PAY);
		ts.TsAccountCenter();
		printNewToast();

		game.pause().stop().destroy();
		server.stop();
	}

	private void printNewToast() {
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
