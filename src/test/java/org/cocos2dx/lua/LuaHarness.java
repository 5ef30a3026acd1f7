package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.ahtm.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the launcher activity as the app does and reads what the Lua side received. */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaHarness {
	protected ActivityController<Cocos2dxActivity> controller;
	protected Cocos2dxActivity activity;

	@Before
	public void reset() {
		// The Lua handler and the stored sign-in are static, so each test clears both first.
		Cocos2dxActivity.setCallbackF(0);
		WGPlatform.WGLogout();
	}

	protected void start() {
		controller = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		activity = controller.get();
		// Set only after setup, so start-up events never reach Lua's log.
		Cocos2dxActivity.setCallbackF(1);
	}

	/** Everything Lua received so far, each as "status:vals". */
	protected static List<String> lua() throws Exception {
		// Runs posted UI work first, so answers posted with runOnUiThread are counted.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> got = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
			// The JSON starts after the first space; before it is the handler.
			JSONObject json = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
			got.add(json.getString("status") + ":" + json.getString("vals"));
		}
		return got;
	}

	/** Lets the main looper run until Lua receives the status, five seconds at most; returns its vals. */
	protected static String await(int status) throws Exception {
		// 100 rounds of 50 ms make the five seconds.
		for (int i = 0; i < 100; i++) {
			for (String s : lua()) {
				// The first match wins, so an earlier event with the same status is returned
				// before a newer one.
				if (s.startsWith(status + ":")) return s.substring(s.indexOf(':') + 1);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Lua never got " + status + ": " + lua());
	}

	/** A QQ or WeChat reply as the sign-in SDK hands it back; no openId makes a refusal. */
	protected static Intent reply(int platform, String openId) {
		// Tokens derive from the openId, e.g. qq-1 gives at-qq-1 and pt-qq-1.
		return new Intent().putExtra("platform", platform).putExtra("open_id", openId)
				.putExtra("access_token", "at-" + openId).putExtra("pay_token", "pt-" + openId);
	}

	/** Lua 6 then 2, the QQ button, and the QQ reply as a new intent of the game activity. */
	protected void signInWithQq(String openId) throws Exception {
		Cocos2dxActivity.luaCall("6");
		// 2 is sent only after init has reported INITCOMPLETE.
		await(Cocos2dxActivity.INITCOMPLETE);
		Cocos2dxActivity.luaCall("2");
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_login_button).performClick();
		// Platform 2 is QQ, which answers through the game activity's onNewIntent.
		controller.newIntent(reply(2, openId));
	}
}
