/*
 * Tests of leaving the game and the small commands around it: the back key, the quit question, the
 * game-speed process check, tips, and the confirm dialog whose answer Lua receives with its tag.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LeavingTest extends LuaHarness {
	/**
	 * Checks the title of the dialog on top and clicks a button; lua() then runs the main looper
	 * so the click's status reaches Lua before the caller checks.
	 */
	private static void answer(String title, int button) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		lua();
	}

	@Test
	public void backKeyStartsLeavingAndNineAsksWhetherToQuit() throws Exception {
		start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The key press gives a single 104.
		assertEquals(Arrays.asList("104:"), lua());
		// Command 9 brings up the quit question; its positive button sends 105 tagged "exit".
		Cocos2dxActivity.luaCall("9");
		answer("要退出游戏吗？", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("104:", "105:exit"), lua());
	}

	@Test
	public void gameSpeedCheckReportsEachProcessMatchingAFilterOnce() throws Exception {
		start();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(new RunningAppProcessInfo("com.speedgear.app", 11, null),
				new RunningAppProcessInfo("com.other.app", 12, null)));
		Cocos2dxActivity.luaCall("7#@$checkGameSpeed");
		// With no filters set, the check reports nothing.
		assertTrue(lua().isEmpty());
		// Filters are a comma list; com.speedgear.app matches both "speed" and "gear" yet is sent
		// once as 117, and com.other.app matches neither.
		Cocos2dxActivity.luaCall("7#@$proFilters#@$speed,gear");
		Cocos2dxActivity.luaCall("7#@$checkGameSpeed");
		assertEquals(Arrays.asList("117:com.speedgear.app"), lua());
	}

	@Test
	public void tipIsAShortToastAndThereIsNoUserCentre() throws Exception {
		start();
		Cocos2dxActivity.luaCall("4#@$hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		// Command 3 answers an empty string and 12 answers "0"; neither sends a status or opens a
		// dialog.
		assertEquals("", Cocos2dxActivity.luaCall("3"));
		assertEquals("0", Cocos2dxActivity.luaCall("12"));
		assertTrue(lua().isEmpty() && ShadowDialog.getLatestDialog() == null);
	}

	@Test
	public void confirmAnswersWithItsTag() throws Exception {
		start();
		Cocos2dxActivity.showConfirm("Sure?", "t1");
		answer("Sure?", DialogInterface.BUTTON_POSITIVE);
		Cocos2dxActivity.showConfirm("Sure?", "t1");
		answer("Sure?", DialogInterface.BUTTON_NEGATIVE);
		// Positive gives 105 and negative 106, each carrying the tag passed to showConfirm.
		assertEquals(Arrays.asList("105:t1", "106:t1"), lua());
	}
}
