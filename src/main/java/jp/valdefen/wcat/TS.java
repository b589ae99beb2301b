/*
 * Connects the game's script side to the SQwanCore SDK. init stores the callback names, then on
 * the UI thread creates the handler and starts the SDK, and a successful start triggers TsLogin. A
 * successful SDK login stores the user fields and calls checkBLUID, which shows a progress dialog
 * and queries mHost on a worker thread. CallBackHandler receives the result on the main thread and
 * passes the uid to the login callback through ExternallCall. Pay, account switch and logout
 * results return the same way through mPayCb and mLogoutCb, and the lifecycle methods forward
 * activity events to the SDK.
 */
package jp.valdefen.wcat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TS extends BaseSdkOperator {

	private String mLoginCb = "";
	private String mLogoutCb = "";
	private String mPayCb = "";
	private String app_key = "YOUR_APP_KEY";
	private String token = "";
	private String userid = "";
	private String gid = "";
	private String pid = "";
	private String TAG = "37";
	/**
	 * SDK listeners write both flags. isInitSuccess gates TsLogin, and isLoginSuccess stops a
	 * later init success from starting another login.
	 */
	private Boolean isInitSuccess = false;
	private Boolean isLoginSuccess = false;
	SQResultListener initSQResultListener = new SQResultListener() {
		@Override
		public void onSuccess(Bundle bundle) {
			isInitSuccess = true;
			if (!isLoginSuccess) {
				TsLogin();
			}
		}

		@Override
		public void onFailture(int code, String msg) {
			isInitSuccess = false;
			Toast.makeText(mCurActivity, "SDK初始化失败," + msg, Toast.LENGTH_SHORT).show();
		}
	};

	private SQResultListener switchAccountListener = new SQResultListener() {
		@Override
		public void onSuccess(Bundle bundle) {
			String cacheid = bundle.getString("userid");

			// The stored user is replaced only when a previous userid longer than one character
			// exists and differs. For example, "ab" followed by "cd" takes "cd" and its token. The
			// logout callback fires on every success.
			if (userid != null && userid.length() > 1) {
				if (!cacheid.equals(userid)) {
					userid = cacheid;
					token = bundle.getString("token");
				}
			}
			ExternallCall(mLogoutCb);
		}

		@Override
		public void onFailture(int code, String msg) {
		}
	};
	SQResultListener loginSqResultListener = new SQResultListener() {

		@Override
		public void onSuccess(Bundle bundle) {
			userid = bundle.getString("userid");
			token = bundle.getString("token");
			gid = bundle.getString("gid");
			pid = bundle.getString("pid");
			// checkBLUID only schedules the dialog and the request, so the flag below is set
			// before the server answers.
			checkBLUID(token, pid);
			isLoginSuccess = true;
		}

		@Override
		public void onFailture(int code, String msg) {
			// Code 204 only clears the login flag and shows nothing. Any other code is logged and
			// shown as a login failure.
			if (code == 204) {
				isLoginSuccess = false;
			} else {
				Log.e(TAG, "onFailure " + code + "msg" + msg);
				Toast.makeText(mCurActivity, com.garlenia.wcat.R.string.loginFail, Toast.LENGTH_LONG).show();
			}

		}
	};
	SQResultListener paySqResultListener = new SQResultListener() {

		@Override
		public void onSuccess(Bundle data) {
			Log.d("TSPay", "onSuccess");
			// The game receives payresult 1 on success and 2 on failure, and TsPay's catch blocks
			// send the same failure payload.
			ExternallCall(mPayCb, "{\"payresult\":1}");
		}

		@Override
		public void onFailture(int errorCode, String msg) {
			Log.d("TSPay", "onFailture");
			ExternallCall(mPayCb, "{\"payresult\":2}");
		}

	};

	ProgressDialog mProgress = null;
	/**
	 * It is created inside init's UI-thread runnable, so it delivers to the main thread.
	 * checkBLUID needs it to be set already, which holds because login only starts after that
	 * runnable has begun SDK init.
	 */
	private CallBackHandler mHandler = null;
	SQResultListener logoutSqResultListener = new SQResultListener() {

		@Override
		public void onSuccess(Bundle bundle) {
			ExternallCall(mLogoutCb);
		}

		@Override
		public void onFailture(int code, String msg) {
		}
	};

	public void init(String gameObject, String loginCb, String logoutCb, String payCb, String userHost) {
		super.sdkInit(gameObject, userHost, "");
		mLoginCb = loginCb;
		mLogoutCb = logoutCb;
		mPayCb = payCb;
		mOperator = this;
		ActivityResult = true;
		NewIntent = true;
		mCurActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// This must come before SDK init, because the init listener can lead to login and
				// then to checkBLUID, which sends to mHandler.
				mHandler = new CallBackHandler();
				SQwanCore.getInstance().init(mCurActivity, app_key, initSQResultListener);
			}

		});
	}

	private void setSwitchAccountListener() {
		SQwanCore.getInstance().setSwitchAccountListener(switchAccountListener);
	}

	void reStartGame() {
		ExternallCall("changeSecene");
	}

	void reStartGameAlert(final String msg) {
		mCurActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mCurActivity);
				builder.setMessage(msg);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						SQwanCore.getInstance().showExitDailog(mCurActivity, logoutSqResultListener);
						// System.exit ends the process right after the exit dialog is requested.
						System.exit(0);
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}

		});
	}

	public void TsLogin() {
		mCurActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Calls made before init succeeds are dropped, and initSQResultListener calls
				// TsLogin again once init succeeds.
				if (isInitSuccess) {
					SQwanCore.getInstance().login(mCurActivity, loginSqResultListener);
				}
			}

		});
	}

	public void TsSubmitData(final String js) {
		mCurActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject dataJs = new JSONObject(js); 
                    // The game's keys are renamed for the SDK, e.g. zoneId becomes serverId. All
                    // eight keys must be present. If one is missing, getString throws, nothing is
                    // submitted and only a stack trace is printed.
                    HashMap <String, String> infos = new HashMap<String, String>();
                    infos.put("serverId", dataJs.getString("zoneId"));
                	infos.put("serverName", dataJs.getString("zoneName"));
					infos.put("roleId", dataJs.getString("roleId"));
					infos.put("roleName",dataJs.getString("roleName"));
					infos.put("roleLevel", dataJs.getString("roleLevel"));
					infos.put("balance",dataJs.getString("balance"));
					infos.put("partyName",dataJs.getString("partyName"));
					infos.put("vipLevel",dataJs.getString("vipLevel"));
                    SQwanCore.getInstance().submitRoleInfo(infos);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void TsAccountCenter() {
		mCurActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().changeAccount(mCurActivity, switchAccountListener);
			}

		});
	}

	public void TsPay(final String param_str) {
		mCurActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject payInfoJs = new JSONObject(param_str);
					// The product id is wrapped in a small JSON string, so product_id "p1" gives
					// {"productId":"p1"}.
					String extension_info = "{\"productId\":\"" + payInfoJs.getString("product_id") + "\"}";
					// The amount arrives as a string, e.g. "6" becomes 6. A non-integer or a missing
					// key throws before pay is called, and the game is then told the pay failed.
					SQwanCore.getInstance().pay(mCurActivity, payInfoJs.getString("app_order_id"),
							payInfoJs.getString("product_name"), "元", payInfoJs.getString("app_ext_1"), "服务器名称", extension_info,
							payInfoJs.getString("app_user_id"), "角色名", 0, Integer.valueOf(payInfoJs.getString("amount")), 1,
							paySqResultListener);

				} catch (NumberFormatException e) {
					e.printStackTrace();
					ExternallCall(mPayCb, "{\"payresult\":2}");
				} catch (JSONException e) {
					e.printStackTrace();
					ExternallCall(mPayCb, "{\"payresult\":2}");
				}
			}
		});
	}

	/**
	 * The progress dialog is posted to the UI thread while the HTTP request runs on a new thread.
	 * Both end in CallBackHandler, which closes the dialog.
	 */
	public void checkBLUID(final String access_token, final String pid) {
		mCurActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The cancel listener does nothing, and CallBackHandler closes the dialog after
				// either message.
				mProgress = ProgressUtil.show(mCurActivity, com.garlenia.wcat.R.string.get_user_title,
						com.garlenia.wcat.R.string.get_user_message,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

							}
						});
			}

		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// the access token is left out of the log
				Log.d("[SDK Operator]", "TS => checkBLUID : " + mHost + "payment/auth37?pid=" + pid);
				HttpGet request = new HttpGet(mHost + "payment/auth37?token=" + access_token + "&pid=" + pid);
				// Each call gets a new client, and the finally block shuts down its connection
				// manager whether or not the request succeeds.
				DefaultHttpClient httpclient = new DefaultHttpClient();
				try {
					httpclient.execute(request, new ResponseHandler<String>() {
						@Override
						public String handleResponse(final HttpResponse response) {

							switch (response.getStatusLine().getStatusCode()) {
							// Only status 200 produces message 1 with the body. If reading the
							// body fails, obj becomes an empty string, which fails JSON parsing in
							// the handler and shows a login failure.
							case 200:
								Message msg = new Message();
								msg.what = 1;
								try {
									msg.obj = EntityUtils.toString(response.getEntity());
								} catch (Exception e) {
									msg.obj = "";
									e.printStackTrace();
								}
								mHandler.sendMessage(msg);
								return "1";
							// Any other status becomes message 0.
							default:
								mHandler.sendEmptyMessage(0);
								break;
							}

							return "0";
						}
					});
				} catch (Exception e) {
					// A request that fails is reported as message 0. The nested catch keeps a
					// failure while logging from escaping the worker thread.
					mHandler.sendEmptyMessage(0);
					try {
						Log.e(TAG, e.getMessage());
						e.printStackTrace();
					} catch (Exception err) {
						Log.e(TAG, err.getMessage());
						err.printStackTrace();
					}
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}

		}).start();
	}

	/**
	 * This runs on the main thread. Message 0 means the request or its status failed, and message
	 * 1 carries the response body.
	 */
	class CallBackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e(TAG, "message 0");
				Toast.makeText(mCurActivity, com.garlenia.wcat.R.string.loginFail, Toast.LENGTH_LONG).show();
				break;
			case 1:
				try {
					String strResult = (String) msg.obj;

					JSONObject backUserJs = new JSONObject(strResult);
					JSONObject newJs = new JSONObject();
					String cacheUID = backUserJs.getString("uid");
					String cachePid = backUserJs.getString("platformid");
					// The uid must have more than one character, so "7" is rejected and "12"
					// accepted. On success the game gets errorCode 0 with the uid and platform id,
					// and only then is the switch-account listener registered.
					if (cacheUID != null && cacheUID.length() > 1) {
						newJs.put("errorCode", 0);
						newJs.put("37UserID", cacheUID);
						newJs.put("Platformid", cachePid);
						ExternallCall(mLoginCb, newJs.toString());
						setSwitchAccountListener();
						Toast.makeText(mCurActivity, com.garlenia.wcat.R.string.loginSucess, Toast.LENGTH_LONG).show();
					} else {
						Log.e(TAG, "message 1 cacheUID null");
						Toast.makeText(mCurActivity, com.garlenia.wcat.R.string.loginFail, Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					// A body that is not JSON, or that lacks uid or platformid, ends up here as a
					// login failure.
					Log.e(TAG, e.getMessage());
					Toast.makeText(mCurActivity, com.garlenia.wcat.R.string.loginFail, Toast.LENGTH_LONG).show();
				}
			default:
				break;
			}
			// This runs after every message, so the dialog from checkBLUID closes whether login
			// succeeded or failed.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		// Each lifecycle method passes its event straight to the SDK.
		SQwanCore.getInstance().onResume();
	}

	@Override
	public void onPause() {
		SQwanCore.getInstance().onPause();
	}

	@Override
	public void onStop() {
		SQwanCore.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		// The exit dialog is requested before the SDK is destroyed.
		SQwanCore.getInstance().showExitDailog(mCurActivity, logoutSqResultListener);
		SQwanCore.getInstance().onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		SQwanCore.getInstance().onNewIntent(intent);
	}
}
