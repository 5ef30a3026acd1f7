/*
 * Robolectric tests of the launcher activity: which lifecycle events reach Lua and when, what
 * Lua's query commands get back, and how a request string splits into fields and joins again. What
 * Lua received is read through LuaHarness.lua() from the log under tag "Lua".
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

public class LaunchTest extends LuaHarness {
	@Test
	public void lifecycleReachesLuaOnlyOnceAHandlerIsSetAndHoldsTheWakeLockWhileResumed() throws Exception {
		// setup runs create, start and resume while the handler set by reset is still 0, so Lua
		// gets nothing from them, yet the wake lock is taken.
		controller = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		assertTrue(lua().isEmpty());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		// After this, the steps below give the eight statuses checked at the end, and each log
		// line starts with the handler id, here 7.
		Cocos2dxActivity.setCallbackF(7);
		controller.pause();
		// Pause releases the wake lock, and after resume the latest one is held again.
		assertFalse(lock.isHeld());
		controller.stop().newIntent(new Intent()).restart().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("103:", "116:", "115:", "114:", "101:", "103:", "116:", "102:"), lua());
		assertTrue(ShadowLog.getLogsForTag("Lua").get(0).msg.startsWith("7 {"));
	}

	@Test
	public void queriesAnswerFromTheManifestTheConfigAndTheDevice() {
		start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Command 17 reports the network: no active network gives 1, Wi-Fi 2 and mobile 3.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("1", Cocos2dxActivity.luaCall("17"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("2", Cocos2dxActivity.luaCall("17"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("3", Cocos2dxActivity.luaCall("17"));

		ShadowBuild.setModel("M1");
		ShadowBuild.setBrand("B1");
		ShadowBuild.setDevice("D1");
		// Command 18 joins model, brand and device with commas.
		assertEquals("M1,B1,D1", Cocos2dxActivity.luaCall("18"));
		assertEquals("1.0.0", Cocos2dxActivity.luaCall("13"));
		assertEquals("0", Cocos2dxActivity.luaCall("12"));
		assertEquals("1", Cocos2dxActivity.luaCall("15"));
		// 12, 15 and 14 come from YybPlatform: its fixed "0" and "1", then the config's
		// childChannel.
		assertEquals("yyb_test", Cocos2dxActivity.luaCall("14"));
		assertEquals("127.0.0.1", Cocos2dxActivity.luaCall("1#@$localhost"));
		assertEquals("no-such-host.invalid", Cocos2dxActivity.luaCall("1#@$no-such-host.invalid"));
	}

	@Test
	public void requestsSplitAndJoinOnTheSeparator() {
		String[] fields = Cocos2dxActivity.strToList("5#@$o#$1#@$#@$x");
		// Only "#@$" separates: "#$" stays inside a field, and two separators in a row keep an
		// empty field.
		assertArrayEquals(new String[] {"5", "o#$1", "", "x"}, fields);
		assertEquals("5#@$o#$1#@$#@$x", Cocos2dxActivity.listToStr(new ArrayList<>(Arrays.asList(fields))));
		// An empty list joins to an empty string.
		assertEquals("", Cocos2dxActivity.listToStr(new ArrayList<String>()));
	}
}
