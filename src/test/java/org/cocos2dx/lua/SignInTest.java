/*
 * Sign-in tests through the channel's login dialog: a QQ reply arriving as a new intent of the
 * game activity, a WeChat reply arriving at either WXEntryActivity, a refused reply, cancelling
 * the dialog, and a stored login record with logout.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.ahtm.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends LuaHarness {
	@Test
	public void qqReplyToTheGameActivitySignsIn() throws Exception {
		start();
		// Command 16 gives the signed-in uid, empty before any login.
		assertEquals("", Cocos2dxActivity.luaCall("16#@$x"));
		signInWithQq("qq-1");
		JSONObject login = new JSONObject(await(Cocos2dxActivity.SDKLOGINSUCCESS));
		assertEquals("qq-1", login.getString("uid"));
		assertEquals("yyb", login.getString("channel"));
		assertEquals("qq-1", Cocos2dxActivity.luaCall("16#@$x"));
	}

	@Test
	public void weChatReplyToEitherEntryActivitySignsIn() throws Exception {
		start();
		Cocos2dxActivity.luaCall("6");
		for (Class<? extends Activity> entry : Arrays.asList(com.tencent.tmgp.ahtm.wxapi.WXEntryActivity.class,
				com.tencent.tmgp.zsm.wxapi.WXEntryActivity.class)) {
			// Logging out first keeps the stored record from answering the second round at once.
			WGPlatform.WGLogout();
			Cocos2dxActivity.luaCall("2");
			ShadowDialog.getLatestDialog().findViewById(R.id.wx_login_button).performClick();
			Activity wx = Robolectric.buildActivity(entry, reply(1, "wx-" + entry.getName())).setup().get();
			// The entry activity finishes itself once it has handed the reply on.
			assertTrue(wx.isFinishing());
			assertEquals("wx-" + entry.getName(), Cocos2dxActivity.luaCall("16"));
		}
		// Each entry class gives its own 108 status with a wx- uid.
		assertEquals(2, lua().stream().filter(s -> s.startsWith("108:{\"uid\":\"wx-")).count());
	}

	@Test
	public void refusedReplyIsALoginError() throws Exception {
		start();
		signInWithQq(null);
		// A reply without openId gives SDKLOGINERROR with empty vals and leaves the uid empty.
		assertEquals("", await(Cocos2dxActivity.SDKLOGINERROR));
		assertEquals("", Cocos2dxActivity.luaCall("16"));
	}

	@Test
	public void cancellingTheLoginDialogAsksWhetherToQuitAndCanGoBack() throws Exception {
		start();
		Cocos2dxActivity.luaCall("6");
		Cocos2dxActivity.luaCall("2");
		Dialog login = ShadowDialog.getLatestDialog();
		login.cancel();
		lua();
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		// Cancelling the login dialog opens the quit question, checked by its message; its
		// positive button here leaves the login dialog on top and showing.
		assertEquals("要退出游戏吗？", org.robolectric.Shadows.shadowOf(quit).getMessage().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		lua();
		assertTrue(ShadowDialog.getLatestDialog() == login && login.isShowing());
	}

	@Test
	public void storedRecordAnswersAtOnceAndLogoutClearsIt() throws Exception {
		start();
		signInWithQq("qq-2");
		await(Cocos2dxActivity.SDKLOGINSUCCESS);
		Cocos2dxActivity.luaCall("2");
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_login_button).performClick();
		// The second login comes from the stored record: the click alone gives a second 108, with
		// no new reply.
		assertEquals(2, lua().stream().filter(s -> s.startsWith("108:")).count());

		Cocos2dxActivity.luaCall("11");
		await(Cocos2dxActivity.LOGOUT);
		LoginRet record = new LoginRet();
		WGPlatform.WGGetLoginRecord(record);
		// After logout the stored record has a nonzero flag and no open_id.
		assertTrue(record.flag != 0 && record.open_id == null);
	}
}
