package org.cocos2dx.lua;

import android.content.Intent;
import android.view.KeyEvent;

import com.ijunhai.sdk.common.util.SdkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import agent.AgentServer;

/**
 * Starts the app under Robolectric, its host here: mvn -B -q test -Dtest=StartApp [-Dlua=FILE].
 * Each line of FILE (default stubs/lua/start.txt) goes to luaCall, except:
 * "@click NAME" clicks the view with id NAME in the dialog on top (android:id/button1 is OK),
 * "@reply platform=2&open_id=..." hands a QQ (2) or WeChat (1) sign-in reply back,
 * "@back" presses the back key.
 */
public class StartApp extends LuaHarness {
	@Test
	public void run() throws Exception {
		start();
		// Uses the pay sign loaded from yyb.json, so pay requests pass the agent's check.
		AgentServer agent = new AgentServer(0, SdkInfo.getInstance().getPaySign());
		System.setProperty("agent.url", agent.url());
		int seen = 0;
		String toast = null;
		// A relative path resolves from the working directory, so the default file needs the
		// project root.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("lua", "stubs/lua/start.txt")), StandardCharsets.UTF_8)) {
			System.out.println("> " + line);
			if (line.startsWith("@click ")) {
				// 7 is the length of "@click ". The name is an id name in the app's package.
				String name = line.substring(7);
				ShadowDialog.getLatestDialog().findViewById(activity.getResources()
						.getIdentifier(name, "id", activity.getPackageName())).performClick();
			} else if (line.startsWith("@reply ")) {
				Intent reply = new Intent();
				// Values are taken as written, not URL-decoded. Splitting at the first = lets a
				// value hold =. Only platform becomes an int.
				for (String pair : line.substring(7).split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv[0].equals("platform")) reply.putExtra(kv[0], Integer.parseInt(kv[1]));
					else reply.putExtra(kv[0], kv[1]);
				}
				// WeChat (1) replies go through an entry activity, QQ replies through the game
				// activity's new intent.
				if (reply.getIntExtra("platform", 0) == 1) {
					Robolectric.buildActivity(com.tencent.tmgp.ahtm.wxapi.WXEntryActivity.class, reply).setup();
				} else controller.newIntent(reply);
			} else if (line.equals("@back")) {
				// Only the down event is sent.
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else if (!line.isEmpty()) {
				System.out.println("< \"" + Cocos2dxActivity.luaCall(line) + "\"");
			}
			// Twenty rounds of 50 ms give delayed answers about a second to arrive before
			// printing.
			for (int i = 0; i < 20; i++) {
				lua();
				Thread.sleep(50);
			}
			seen = show(seen);
			// A toast is printed only when its text changes, so the same text twice in a row shows
			// once.
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
				toast = ShadowToast.getTextOfLatestToast();
				System.out.println("  toast: " + toast);
			}
		}
		// Ends the activity so the closing lifecycle events are printed too.
		controller.pause().stop().destroy();
		show(seen);
		agent.stop();
	}

	private static int show(int seen) throws Exception {
		List<String> got = lua();
		for (; seen < got.size(); seen++) System.out.println("  Lua got " + got.get(seen));
		return seen;
	}
}
