/*
 * Checks TS through what SQwanCore, UnityPlayer and TS log, plus the toasts and alert dialogs that
 * Robolectric records. setUp gives each test a fresh local GameServer, a signed-out and unpaid
 * SQwanCore, and a created UnityPlayerActivity; tearDown stops the server. Tests whose login
 * reaches the server have to call awaitToast before asserting.
 */
package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.sqwan.msdk.SQwanCore;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import gameserver.GameServer;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TSTest {

	/**
	 * zoneId and zoneName are expected to reach the SDK as serverId and serverName; the other six
	 * keys keep their names.
	 */
	static final String ROLE = "{\"zoneId\":\"1\",\"zoneName\":\"East\",\"roleId\":\"r9\",\"roleName\":\"Mia\","
			+ "\"roleLevel\":\"12\",\"balance\":\"300\",\"partyName\":\"Owls\",\"vipLevel\":\"2\"}";
	static final String PAY = "{\"product_id\":\"gem60\",\"app_order_id\":\"A1\",\"product_name\":\"60 gems\","
			+ "\"app_ext_1\":\"s1\",\"app_user_id\":\"u1\",\"amount\":\"6\"}";

	private TS ts;
	private GameServer server;

	@Before
	public void setUp() throws IOException {
		server = new GameServer();
		// SQwanCore is a process-wide singleton, so its account and paid flag are reset here, or
		// one test's sign-in would leak into the next.
		SQwanCore.getInstance().signIn(null);
		SQwanCore.getInstance().setPaid(false);
		// Creating the activity sets UnityPlayer.currentActivity, which sdkInit copies into
		// mCurActivity.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		ts = new TS();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void init() {
		ts.init("GameRoot", "OnLogin", "OnLogout", "OnPay", server.baseUrl());
	}

	/**
	 * userid is the token with "37u-" in front, so "tok-1" gives "37u-tok-1"; GameServer looks
	 * users up by the token alone.
	 */
	static Bundle account(String token) {
		Bundle account = new Bundle();
		account.putString("userid", "37u-" + token);
		account.putString("token", token);
		account.putString("gid", "1000");
		account.putString("pid", "1");
		return account;
	}

	/** Idles the main looper until a toast shows, as the answer of TS's HTTP thread arrives there. */
	static void awaitToast() throws InterruptedException {
		// Gives up after 500 rounds of 20 ms, about ten seconds, so a login that never toasts
		// fails on the assertions instead of hanging.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static List<String> logs(String tag) {
		// Keeps only the message text, in the order logged.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void initStartsLoginWhichIsSilentWhenTheSignInIsClosed() {
		init();

		// With no account, SQwanCore.login fails with CODE_CANCELLED; that failure is expected to
		// show no toast and send nothing to the game.
		assertEquals(List.of("init", "login"), logs(SQwanCore.TAG));
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(logs(UnityPlayer.TAG).isEmpty());
	}

	@Test
	public void initFailureToastsTheSdkMessage() {
		init();
		// Calls the listener directly; the expected toast is the fixed text, a comma and the SDK's
		// message.
		ts.initSQResultListener.onFailture(1, "no network");

		assertEquals("SDK初始化失败,no network", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginFailureOtherThanClosedToastsLoginFail() {
		init();
		// 500 stands for any code other than the cancelled 204.
		ts.loginSqResultListener.onFailture(500, "server error");

		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginSendsTheGameTheUserThatTheServerKnows() throws InterruptedException {
		server.addAccount("tok-1", "g-1001");
		SQwanCore.getInstance().signIn(account("tok-1"));
		init();
		awaitToast();

		// 37UserID is the uid the server maps to the token, and Platformid is the pid "1" that the
		// server echoes back.
		assertEquals(List.of("GameRoot.OnLogin({\"errorCode\":0,\"37UserID\":\"g-1001\",\"Platformid\":\"1\"})"),
				logs(UnityPlayer.TAG));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ts.mProgress.isShowing());
		assertTrue(logs(SQwanCore.TAG).contains("setSwitchAccountListener"));
	}

	@Test
	public void loginOfAUserThatTheServerDoesNotKnowFails() throws InterruptedException {
		// The server answers an unknown token with uid "", and TS is expected to log a single "37"
		// entry.
		assertLoginFails("tok-unknown", "message 1 cacheUID null");
	}

	@Test
	public void loginThatTheServerRefusesFails() throws InterruptedException {
		// With no token the server answers 400.
		assertLoginFails("", "message 0");
	}

	@Test
	public void loginThatCannotReachTheServerFails() throws InterruptedException {
		// Stopping the server before init makes the login request fail to connect.
		server.stop();
		SQwanCore.getInstance().signIn(account("tok-1"));
		init();
		awaitToast();

		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ts.mProgress.isShowing());
	}

	@Test
	public void loginWithAnUnreadableServerAnswerFails() {
		init();
		// Hands CallBackHandler a what of 1 with a body that is not JSON, with no server involved.
		Message answer = new Message();
		answer.what = 1;
		answer.obj = "<html>Bad gateway</html>";
		ts.new CallBackHandler().handleMessage(answer);

		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(logs(UnityPlayer.TAG).isEmpty());
	}

	private void assertLoginFails(String token, String tsLog) throws InterruptedException {
		SQwanCore.getInstance().signIn(account(token));
		init();
		awaitToast();

		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		// Exactly one entry under the "37" tag is expected.
		assertEquals(List.of(tsLog), logs("37"));
		assertTrue(logs(UnityPlayer.TAG).isEmpty());
		assertFalse(ts.mProgress.isShowing());
	}

	@Test
	public void submitDataHandsAllEightKeysOnUnderTheSdkNames() {
		init();
		ts.TsSubmitData(ROLE);

		// Index 2, because init and login are logged first.
		String submitted = logs(SQwanCore.TAG).get(2);
		for (String pair : new String[] { "serverId=1", "serverName=East", "roleId=r9", "roleName=Mia",
				"roleLevel=12", "balance=300", "partyName=Owls", "vipLevel=2" }) {
			assertTrue(submitted, submitted.contains(pair));
		}
	}

	@Test
	public void submitDataWithAKeyMissingSubmitsNothing() {
		init();
		// Removing one of the eight keys means nothing beyond init and login reaches the SDK.
		ts.TsSubmitData(ROLE.replace(",\"vipLevel\":\"2\"", ""));

		assertEquals(List.of("init", "login"), logs(SQwanCore.TAG));
	}

	@Test
	public void payAnswersTheGameWithTheResult() {
		init();
		ts.TsPay(PAY);
		// The first pay fails as unpaid and gives payresult 2; once paid, the second succeeds and
		// gives payresult 1.
		SQwanCore.getInstance().setPaid(true);
		ts.TsPay(PAY);

		assertEquals(List.of("GameRoot.OnPay({\"payresult\":2})", "GameRoot.OnPay({\"payresult\":1})"),
				logs(UnityPlayer.TAG));
		// The pay log puts the currency right after the int amount, so contains("amount=6")
		// matches.
		assertTrue(logs(SQwanCore.TAG).get(2).contains("amount=6"));
	}

	@Test
	public void payWithANonIntegerAmountDoesNotPayAndTellsTheGameItFailed() {
		init();
		// 6.5 is not a whole number, so pay never reaches the SDK, yet the game still gets
		// payresult 2.
		ts.TsPay(PAY.replace("\"6\"", "\"6.5\""));

		assertEquals(List.of("init", "login"), logs(SQwanCore.TAG));
		assertEquals(List.of("GameRoot.OnPay({\"payresult\":2})"), logs(UnityPlayer.TAG));
	}

	@Test
	public void accountCenterLogsTheGameOut() {
		init();
		// An account is signed in before the account center opens; the game is expected to get
		// only OnLogout.
		SQwanCore.getInstance().signIn(account("tok-2"));
		ts.TsAccountCenter();

		assertEquals(List.of("GameRoot.OnLogout()"), logs(UnityPlayer.TAG));
	}

	@Test
	public void restartSendsChangeSceneAndTheAlertShowsTheMessage() {
		init();
		ts.reStartGame();
		ts.reStartGameAlert("Server maintenance");

		// changeSecene is the exact method name sent to the game.
		assertEquals(List.of("GameRoot.changeSecene()"), logs(UnityPlayer.TAG));
		assertEquals("Server maintenance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
