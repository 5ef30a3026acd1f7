// Stand-in for the QQ/WeChat sign-in SDK (MSDK): a login record. flag 0 is a successful login.
// Token types: 1 QQ access, 2 QQ pay, 3 WeChat access.
package com.tencent.msdk.api;

import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

import java.util.HashMap;

public class LoginRet {
    public int flag = -1;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public HashMap<Integer, String> token = new HashMap<>();

    public String getTokenByType(int type) {
        return token.get(type);
    }

    public String getAccessToken() {
        return getTokenByType(platform == EPlatform.ePlatform_Weixin.val() ? 3 : 1);
    }

    public void toLog() {
        Log.d("MSDK", "flag=" + flag + " platform=" + platform + " open_id=" + open_id + " pf=" + pf);
    }
}
