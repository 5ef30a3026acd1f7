// Stand-in for the QQ/WeChat sign-in SDK (MSDK). There is no QQ or WeChat app here: WGLogin only
// records the platform asked for, and a reply is an intent whose extras are platform (int), open_id,
// access_token, pay_token, pf and pf_key; a reply without open_id is a refusal.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

public class WGPlatform {
    private static MsdkBaseInfo baseInfo;
    private static WGPlatformObserver observer;
    private static LoginRet record;
    private static EPlatform asked = EPlatform.ePlatform_None;

    public static void Initialized(Activity activity, MsdkBaseInfo info) {
        baseInfo = info;
    }

    public static void WGSetPermission(int permissions) {
        // every permission is granted here: there is no QQ or WeChat app to ask
    }

    public static void WGSetObserver(WGPlatformObserver platformObserver) {
        observer = platformObserver;
    }

    public static void WGLogin(EPlatform platform) {
        asked = platform;
        Log.i("MSDK", "login asked of " + platform + ", app id " + (platform == EPlatform.ePlatform_QQ ? baseInfo.qqAppId : baseInfo.wxAppId));
    }

    public static void WGLoginWithLocalInfo() {
        if (record != null && observer != null) observer.OnLoginNotify(copy(record, new LoginRet()));
    }

    public static int WGGetLoginRecord(LoginRet ret) {
        copy(record == null ? new LoginRet() : record, ret);
        return ret.platform;
    }

    public static void WGLogout() {
        record = null;
    }

    public static boolean handleCallback(Intent intent) {
        if (intent == null || !intent.hasExtra("platform") && !intent.hasExtra("open_id")) return false;
        LoginRet ret = new LoginRet();
        ret.platform = intent.getIntExtra("platform", asked.val());
        ret.open_id = intent.getStringExtra("open_id");
        ret.flag = ret.open_id == null ? -1 : 0;
        ret.pf = intent.getStringExtra("pf");
        ret.pf_key = intent.getStringExtra("pf_key");
        if (ret.platform == EPlatform.ePlatform_Weixin.val()) {
            ret.token.put(3, intent.getStringExtra("access_token"));
        } else {
            ret.token.put(1, intent.getStringExtra("access_token"));
            ret.token.put(2, intent.getStringExtra("pay_token"));
        }
        record = ret;
        if (observer != null) observer.OnLoginNotify(copy(ret, new LoginRet()));
        return true;
    }

    private static LoginRet copy(LoginRet from, LoginRet to) {
        to.flag = from.flag;
        to.platform = from.platform;
        to.open_id = from.open_id;
        to.pf = from.pf;
        to.pf_key = from.pf_key;
        to.token = new java.util.HashMap<>(from.token);
        return to;
    }
}
