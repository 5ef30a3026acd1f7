/*
 * Hosts the Cocos2d-x Lua game and connects it to an optional platform object and to Android
 * services. Lua calls the static luaCall with a "#@$"-separated string whose first field picks a
 * command; most commands pass the split fields on to the platform object, and a few answer
 * directly from the device. Results go back as the return string, or later through callback, which
 * wraps a status code and a value in JSON for the Lua function registered with setCallbackF.
 * Lifecycle events are reported to Lua and also forwarded to the platform object, whose static
 * fields are set in attachBaseContext before onCreate runs.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxActivity extends org.cocos2dx.lib.Cocos2dxActivity {
	
	/**
	 * Set in attachBaseContext, so the static helpers below can reach the live activity; they fail
	 * if it is still null.
	 */
	static Cocos2dxActivity _instance;
	/**
	 * Lua function handle registered through setCallbackF; 0 or below means none is registered,
	 * and callback then only logs.
	 */
	private static int _callback = 0;
	private static String _packName;
	/**
	 * Null when the creator returns no platform; every use is guarded, and luaCall returns "" for
	 * all commands in that case.
	 */
	private static KyPlatform  _platform = null;

	/**
	 * Command codes sent by Lua as the first field of luaCall's argument.
	 */
	public static int CHGHOSTTOIP = 1,
					  SHOWSDKLOGINPAGE = 2,
					  ENTERSNSCENTER = 3,
					  SHOWTIP = 4,
					  SHOWPAYPAGE = 5,
					  INITSDK = 6,
					  SENDDATA = 7,
					  PRESSBACK = 9,
					  EXIT = 10,
					  LOGINOUT =11,
					  HASUSERCENTER = 12,
					  GETBIGVERSION = 13,
					  GETCHILDCHANNEL = 14,
					  HASLOGINOUT = 15,
					  CONFIRMUSERNAME = 16,
					  GETNETWORKSTATE = 17,
					  GETDEVICEINFO = 18;

	/**
	 * Status codes that callback sends to Lua in the JSON "status" field.
	 */
	public static int ONRESUME = 101,
					  ONDESTROY = 102,
					  ONPAUSE = 103,
					  STARTLEAVING = 104,
					  DIALOGOK = 105,
					  DIALOGCANCEL = 106,
					  INITCOMPLETE = 107,
					  SDKLOGINSUCCESS = 108,
					  SDKLOGINERROR = 109,
					  SDKLOGCANCEL = 110,
					  SDKPAYSUCCESS = 111,
					  SDKPAYCANCEL = 112,
					  LOGOUT = 113,
					  ONSTART = 114,
					  ONNEWINTENT = 115,
					  ONSTOP = 116,
					  USERSPEED = 117;
    private PowerManager.WakeLock mWakeLock;
	private static ActivityManager mActivityManager = null;//通过这个可以得到系统正在运行程的一些信息
	private static String[] processfilters = new String[0];//得到手机非法进程名
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(_platform!=null)	{
			_platform.onCreate(savedInstanceState);
		}
		// The context must be set before getPackageName is called; the package name later tags the
		// wake lock and the error log.
		Utils.setContext(getApplicationContext());
		_packName = Utils.getPackageName();
		// Safe to pass _instance here because attachBaseContext has already set it before
		// onCreate.
		XGPushManager.registerPush(_instance, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
		
	}

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Arguments are red, green, blue, alpha, depth and stencil bits: a 565 colour buffer with
    	// no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override  
    protected void attachBaseContext(Context base) {
    	_instance = this;
    	// The platform must exist before the base context is attached, so it can take part in
    	// attaching it.
    	_platform = KyPlatformCreator.createSDK(this);
    	if(_platform!=null) {			
    		_platform.attachBaseContext(base);
    	}
    	super.attachBaseContext(base);  
    } 

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on while the game is in the foreground; onPause releases it.
        startLock() ;
        callback(ONRESUME, "");
        if(_platform!=null)	_platform.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	callback(ONDESTROY, "");
    	if(_platform!=null)	_platform.doDestroy();
    }
    @Override
    protected void onPause(){
    	super.onPause();
        releaseLock() ;
    	callback(ONPAUSE, "");
    	if(_platform!=null) _platform.onPause();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	callback(ONSTART, "");
    	if(_platform!=null) _platform.onStart();
    }

    @Override
    protected void onRestart() {
    	// The platform object is called before the framework here, and likewise in onNewIntent and
    	// onActivityResult.
    	if(_platform!=null) _platform.onRestart();
    	super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if(_platform!=null) _platform.onWindowFocusChanged(hasFocus); 
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	callback(ONNEWINTENT, "");
    	if(_platform!=null) _platform.onNewIntent(intent);
    	super.onNewIntent(intent);
    	// Makes getIntent return the newest intent instead of the launch intent.
    	setIntent(intent);
    }
   
    @Override
    protected void onStop() {
    	super.onStop();
    	callback(ONSTOP, "");
    	if(_platform!=null) _platform.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(_platform!=null) _platform.onActivityResult(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void startLock() {
        // The null check gives at most one held lock, so repeated resumes never stack
        // acquisitions.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, _packName);
            mWakeLock.acquire();
        }
    }

    private void releaseLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    
    public static String getRealTime() {
    	// Milliseconds since boot, sleep included, as a decimal string.
    	return SystemClock.elapsedRealtime() +"";
    }
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Reacts only to the first press, not to key repeats or to the release; the event
			// still reaches super in every case.
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				// "0" means no platform object, so the process exits at once; otherwise Lua
				// decides how to leave.
				if(getSDKID().equals("0")){
					doExit();
				} else {
					callback(STARTLEAVING, "");
				} 
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void doExit() {  
	    System.exit(0);  
	}
	
	public static String getSDKID() {
		// The SDK id as a string, or "0" when there is no platform.
		return (_platform != null) ? _platform.getSDKId() +"" : "0";
	}
	
	public static String setCallbackF(int callback) {
		_callback = callback;
		return "";
	}
	
	public static String luaCall(String values) {
		if(_platform == null) return "";
		
		String[] result = strToList(values);
		// The first field must be numeric; otherwise parseInt throws. Example: "5#@$x" runs pay
		// with ["5","x"].
		int func = Integer.parseInt(result[0]);
		if(func ==  INITSDK) { // 初始化
			getIMEI();
			_platform.initSDK(result);
		} else if(func == CHGHOSTTOIP) {
			return _platform.chgHostToIP(result);
		} else if(func == SHOWSDKLOGINPAGE) { // 显示登录界面
			_platform.showLoginPage(result);
		} else if(func == ENTERSNSCENTER) {
			_platform.enterSNSCenter(result);
		} else if(func == SHOWTIP) {
			_platform.showTip(result);
		} else if(func == SHOWPAYPAGE) {
			_platform.pay(result);
		} else if(func == SENDDATA) {
			String callFunc =  result[1];
			if(callFunc.equals("proFilters")){
				if(result.length > 2 &&result[2] != null){
					// Stores the comma-separated substrings that later checkGameSpeed requests
					// match against process names.
					processfilters = result[2].split(",");
				}
			}else if(callFunc.equals("checkGameSpeed")){
				getRunningAppProcessInfo();
			}
			_platform.sendData(result);
		} else if(func == PRESSBACK) {
			_platform.pressBack(result);
		} else if(func == EXIT) {
			_platform.doExit(result);
		} else if(func == LOGINOUT){
			_platform.loginOut();
		} else if(func == HASUSERCENTER) {
			return _platform.hasUserCenter();
		} else if(func == GETBIGVERSION) {
			return Utils.getVersionName();
		} else if(func == GETCHILDCHANNEL) {
			return _platform.getChildChannel();
		} else if(func == HASLOGINOUT){
			return _platform.hasLoginOut(result);
		} else if(func == CONFIRMUSERNAME) {
			return _platform.confirmUserName(result);
		} else if(func == GETNETWORKSTATE) {
			// "1" means offline, "2" connected over Wi-Fi and "3" connected some other way.
			return Utils.isConnected() ? (Utils.isWifi() ? "2" : "3")  : "1";
		} else if(func==GETDEVICEINFO) {
			// Example shape: "model,brand,device", joined with commas and not escaped.
			return Build.MODEL+","+Build.BRAND+","+Build.DEVICE ;
		}
		
		// Returned for commands that yield no value and for unknown codes.
		return "";
	}
	
	/**
	 * Matches running process names against processfilters and sends each match to Lua as a
	 * USERSPEED callback.
	 */
	private static void getRunningAppProcessInfo() {      
		mActivityManager = (ActivityManager) _instance.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList =mActivityManager.getRunningAppProcesses();//一般情况下会返回一个list  
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {//遍历该list得到一些信息  
            String processName = appProcessInfo.processName;  
            // processfilters is only filled by a "proFilters" SENDDATA request; until then it is
            // empty and nothing is reported. Each process is reported at most once, on its first
            // matching substring.
            for (String proName : processfilters ) {
            	if(processName.indexOf(proName)>-1){
            		_instance.callback(USERSPEED, processName);
            		break;
            	}
            }
        }
    }
 
	public static String showConfirm(final String tips, final String tag) {
		// Returns "" at once; the user's choice reaches Lua later as DIALOGOK or DIALOGCANCEL with
		// the given tag as the value.
		_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new AlertDialog.Builder(_instance)
		        .setTitle(tips)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_instance.callback(DIALOGOK, tag);
					}
				})
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_instance.callback(DIALOGCANCEL, tag);
					}
				})
		        .create().show();
			}
		});
		return "";
	}
	
	public static String[] strToList(String value) {
		// The regex escapes "$" so it splits on the literal "#@$"; "6#@$a#@$b" gives
		// ["6","a","b"], and trailing empty fields are dropped.
		return value.split("#@\\$");
	}
	
	/**
	 * Reverse of strToList: ["a","b"] becomes "a#@$b", and an empty list gives "".
	 */
	public static String listToStr(ArrayList<String> list) {
		String result = "";
		int len = list.size();
		if(len>0) {
			for (int i=0; i<len; i++) {
				if(i<len-1) {
					result += list.get(i)+"#@$";
				} else result += list.get(i);
			}
		}
		return result;
	}
	
	public void callback(int status, String data) {
		// Events raised before Lua registers a handler are logged and dropped, not queued.
		if(_callback>0) {
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", status+"");
				ret.put("vals", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String dataStr = ret.toString();
			// Lua runs on the GL thread, so the call is posted there rather than run on the
			// calling UI or SDK thread.
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_callback, dataStr);
				}
			});
		} else Log.e(_packName, "没有设置回调方法, status:"+status);
	}
	
	public static String getIMEI(){
		TelephonyManager telephonyManager = (TelephonyManager) _instance.getSystemService(Context.TELEPHONY_SERVICE); 
		return telephonyManager.getDeviceId();
	}
}
