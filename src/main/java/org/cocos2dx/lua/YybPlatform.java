/*
 * Carries each Lua command of this channel to YybChannelAPI and turns the channel's callbacks into
 * activity.callback statuses for Lua. onCreate must run first: it loads the JSON config that
 * initSDK, pay and getChildChannel read, and hands it to the channel and to SdkInfo. Init, login,
 * pay and tips go through runOnUiThread, while logout, back and exit call the channel on the
 * caller's thread.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ijunhai.sdk.common.util.SdkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.yyb.YybChannelAPI;

/**
 * The app-store channel: joins the Lua commands to YybChannelAPI. Lua calls come from the GL
 * thread, so whatever shows a dialog or a toast runs on the UI thread.
 */
public class YybPlatform extends KyPlatform {
	/** The channel's exit answer when it has no quit page of its own. */
	private static final int NO_EXIT_PAGE = 26;
	private final Cocos2dxActivity activity;
	private final YybChannelAPI channel = new YybChannelAPI();
	private JSONObject config;
	/**
	 * Empty until a login succeeds; a failed login or loginOut leaves the last value in place, and
	 * confirmUserName returns it.
	 */
	private String uid = "";

	public YybPlatform(Cocos2dxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Reads the whole asset as one token, since the \A delimiter matches only at the start
			// of input; a missing or malformed file makes onCreate throw IllegalStateException.
			config = new JSONObject(new Scanner(activity.getAssets().open("yyb.json"), "UTF-8").useDelimiter("\\A").next());
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("assets/yyb.json", e);
		}
		channel.setConfig("yyb", config);
		SdkInfo.getInstance().load(config);
		channel.initCfg();
		channel.onCreate(activity);
	}

	@Override
	public void onNewIntent(Intent intent) {
		channel.onNewIntent(activity, intent);
	}

	@Override
	public int getSDKId() {
		return 102;
	}

	@Override
	public void initSDK(String[] values) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				channel.init(activity, config.optBoolean("isTest"), new IDispatcherCb() {
					@Override
					public void onFinished(int retCode, JSONObject data) {
						// Only code 0 is reported; any other init result sends Lua no status.
						if (retCode == 0) activity.callback(Cocos2dxActivity.INITCOMPLETE, "");
					}
				});
			}
		});
	}

	@Override
	public void showLoginPage(String[] values) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				channel.login(activity, new IDispatcherCb() {
					@Override
					public void onFinished(int retCode, JSONObject data) {
						if (retCode == 0) {
							// optString gives an empty uid when the result has no uid key; Lua
							// gets the whole result JSON, which SignInTest shows holds uid and
							// channel.
							uid = data.optString("uid");
							activity.callback(Cocos2dxActivity.SDKLOGINSUCCESS, data.toString());
						} else activity.callback(Cocos2dxActivity.SDKLOGINERROR, "");
					}
				}, null);
			}
		});
	}

	@Override
	public void pay(final String[] values) {
		final IDispatcherCb cb = new IDispatcherCb() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				// Success sends no data; a failure sends the channel's code as text, which PayTest
				// expects to be "4" or "11".
				if (retCode == 0) activity.callback(Cocos2dxActivity.SDKPAYSUCCESS, "");
				else activity.callback(Cocos2dxActivity.SDKPAYCANCEL, retCode + "");
			}
		};
		// orderId, roleId, roleName, serverId, productName, productId, productCount, payCount (fen)
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Field 0 is the command code, so order fields start at index 1; a payCount that
				// is not a number throws NumberFormatException here, on the UI thread.
				int payCount = Integer.parseInt(values[8]);
				// An empty productId picks a charge priced with the config's rate, else a buy of
				// productCount items; "5#@$o2#@$r1#@$role#@$1#@$元宝#@$p1#@$7#@$600" buys 7 of p1
				// with payCount 600.
				if (values[6].isEmpty()) {
					channel.charge(activity, values[1], values[2], values[3], values[4], values[5], "",
							config.optInt("rate"), payCount, false, "", cb);
				} else {
					channel.buy(activity, values[1], values[2], values[3], values[4], values[5], values[6], "",
							Integer.parseInt(values[7]), payCount, "", cb);
				}
			}
		});
	}

	@Override
	public void loginOut() {
		channel.logout(activity, new IDispatcherCb() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				activity.callback(Cocos2dxActivity.LOGOUT, "");
			}
		});
	}

	@Override
	public void pressBack(String[] values) {
		channel.exit(activity, new IDispatcherCb() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				// Only this code brings up the quit question; its positive answer reaches Lua
				// tagged "exit", as LeavingTest shows with status 105.
				if (retCode == NO_EXIT_PAGE) Cocos2dxActivity.showConfirm("要退出游戏吗？", "exit");
			}
		});
	}

	@Override
	public void doExit(String[] values) {
		activity.doExit();
	}

	@Override
	public void showTip(final String[] values) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, values[1], Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void enterSNSCenter(String[] values) {}

	@Override
	public void sendData(String[] values) {}

	@Override
	public String chgHostToIP(String[] values) {
		try {
			return InetAddress.getByName(values[1]).getHostAddress();
		} catch (UnknownHostException e) {
			return values[1];
		}
	}

	@Override
	public String getChildChannel() {
		return config.optString("childChannel");
	}

	@Override
	public String hasUserCenter() {
		return "0";
	}

	@Override
	public String hasLoginOut(String[] values) {
		return "1";
	}

	@Override
	public String confirmUserName(String[] values) {
		return uid;
	}
}
