package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A platform SDK as Cocos2dxActivity sees it: the lifecycle hooks do nothing unless a platform
 * overrides them; each Lua command takes the request's fields, the command code first.
 */
public abstract class KyPlatform {
	public void attachBaseContext(Context base) {}
	public void onCreate(Bundle savedInstanceState) {}
	public void onStart() {}
	public void onRestart() {}
	public void onResume() {}
	public void onPause() {}
	public void onStop() {}
	public void doDestroy() {}
	public void onNewIntent(Intent intent) {}
	public void onWindowFocusChanged(boolean hasFocus) {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public abstract int getSDKId();
	/**
	 * values[0] is the command code, so a request's own fields start at index 1.
	 */
	public abstract void initSDK(String[] values);
	/**
	 * Methods returning a String answer Lua's call directly. The void ones answer later, if at
	 * all, through the activity's callback.
	 */
	public abstract String chgHostToIP(String[] values);
	public abstract void showLoginPage(String[] values);
	public abstract void enterSNSCenter(String[] values);
	public abstract void showTip(String[] values);
	public abstract void pay(String[] values);
	public abstract void sendData(String[] values);
	public abstract void pressBack(String[] values);
	public abstract void doExit(String[] values);
	public abstract void loginOut();
	public abstract String hasUserCenter();
	public abstract String getChildChannel();
	public abstract String hasLoginOut(String[] values);
	public abstract String confirmUserName(String[] values);
}
