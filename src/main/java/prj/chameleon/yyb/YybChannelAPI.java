/*
 * Connects the game's channel layer to the MSDK login SDK and the Unipay payment SDK. initCfg
 * reads app ids, keys, product name, rate and test flag into a config object, and init copies
 * these into the MSDK setup, registers a login observer and creates the payment API. login shows a
 * QQ/Weixin choice dialog and reports success either at once from an existing login record or
 * later through the observer. charge and buy throttle repeated taps, post the order to a server
 * for extra information, launch Unipay, and post again after a successful payment. The shared
 * login record field feeds both the payment request and the server parameters.
 */
package prj.chameleon.yyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.PostParamUtil;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.Security;
import com.ijunhai.sdk.common.util.TimeUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.AsyncHttpClientInstance;
import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class YybChannelAPI extends SingleSDKChannelAPI.SingleSDK {
    /**
     * Server endpoint that getExtraInfo posts to, both before launching a payment and after Unipay
     * reports success.
     */
    private static final String YYB_PAY_URL = "https://agent.example/pay/getExtraInfo";
    /**
     * Set only at the end of init; onCreate skips handleCallback while it is false.
     */
    private boolean isInit = false;
    /**
     * Shared login record, refilled by WGGetLoginRecord in the login handlers and the observer;
     * startPay and getExtraInfo read its open id, tokens and pf values, so payment relies on a
     * login having filled it first.
     */
    private LoginRet ret = new LoginRet();
    /**
     * Built in init from yybConfig; its qqAppId doubles as the offer id for Unipay.
     */
    private MsdkBaseInfo baseInfo = new MsdkBaseInfo();
    private YybChannelConfig yybConfig = new YybChannelConfig();
    /**
     * Stored by login so the observer can report platform login results; it stays null until login
     * is first called, and the observer then reports nothing.
     */
    private IDispatcherCb loginCallback;
    /**
     * Null until init runs; startPay uses it without a check.
     */
    private UnipayPlugAPI unipayAPI;
    /**
     * Static, so the 500 ms throttle is shared by every instance and by both charge and buy.
     */
    private static long lastClickTime;

    @Override
    public void initCfg() {
        // Must run before init, which copies these values into baseInfo; missing keys fall back to
        // placeholder strings and test mode is on unless isTest is given as false.
        JSONObject json = getConfigJson();
        Log.d(">>>>>>read yyb json from assets");
        yybConfig.qqAppId = json.optString("qqAppId", "errorId");
        yybConfig.qqAppKey = json.optString("qqAppKey", "errorKey");
        yybConfig.wxAppId = json.optString("wxAppId", "errorId");
        yybConfig.wxAppKey = json.optString("wxAppKey", "errorKey");
        yybConfig.productName = json.optString("productName", "errorName");
        yybConfig.rate = json.optInt("rate", 10);     //默认人民币与金币之比为10倍
        yybConfig.isTest = json.optBoolean("isTest" , true);
        Log.d(">>>>>read json file" + yybConfig.toString());
    }

    @Override
    public void init(Activity activity, boolean debug, IDispatcherCb callback) {
        Log.d("yyb init");

        // Copies the config into the MSDK setup; the offer id for Unipay reuses the QQ app id.
        baseInfo.qqAppId = yybConfig.qqAppId;
        baseInfo.qqAppKey = yybConfig.qqAppKey;
        baseInfo.wxAppId = yybConfig.wxAppId;
        baseInfo.wxAppKey = yybConfig.wxAppKey;
        baseInfo.offerId = baseInfo.qqAppId;

        WGPlatform.Initialized(activity, baseInfo);
        // 0xFFFFFF: request every permission bit
        WGPlatform.WGSetPermission(16777215);

        // The observer is registered before WGLoginWithLocalInfo so a result from the local-info
        // login attempt reaches MsdkCallback; unless login has already run, loginCallback is still
        // null then, so only ret and userInfo are updated.
        WGPlatform.WGSetObserver(new MsdkCallback(activity));
        WGPlatform.WGLoginWithLocalInfo();
        unipayAPI = new UnipayPlugAPI(activity);
        // isTest selects the Unipay environment: true gives "test", false gives "release", and the
        // same flag switches SDK logging.
        String env;
        if (yybConfig.isTest) {
            env = "test";
        } else {
            env = "release";
        }
        Log.d("you are using " + env + " mode");
        unipayAPI.setEnv(env);
        unipayAPI.setLogEnable(yybConfig.isTest);//true ,打开日志输出, release版请设置为false,关闭
        unipayAPI.setOfferId(baseInfo.offerId);
        // Success is reported before isInit is set, so code run inside the callback still sees
        // isInit as false.
        callback.onFinished(0, null);
        isInit = true;
    }

    /**
     * Shows a choice dialog; each button either reports success straight from the existing login
     * record when already logged in on that platform, or starts WGLogin and leaves the result to
     * MsdkCallback.OnLoginNotify through loginCallback. Cancelling the choice dialog opens an exit
     * prompt instead.
     */
    @Override
    public void login(final Activity activity, final IDispatcherCb cb, IAccountActionListener listener) {
        super.login(activity, cb, listener);
        loginCallback = cb;
        final YybLoginDialog loginDialog =
                new YybLoginDialog.Builder(activity)
                        .setQqLoginListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // getPlatform reads a fresh record, so a login on the other
                                // platform, or none, leads to WGLogin for QQ.
                                if (getPlatform() == EPlatform.ePlatform_QQ) {
                                    WGPlatform.WGGetLoginRecord(ret);
                                    userInfo = new UserInfo();
                                    userInfo.uid = ret.open_id;
                                    // Session id and name are fixed placeholder strings; only the
                                    // open id comes from the login record.
                                    userInfo.sessionID = "sessionid";
                                    userInfo.name = "name";
                                    JSONObject json = JsonMaker.makeLoginResponse
                                            (userInfo.uid
                                                    , userInfo.name
                                                    , userInfo.sessionID
                                                    , mChannel
                                                    , false, "");
                                    // Reports directly to cb, the same callback stored in
                                    // loginCallback.
                                    cb.onFinished(0, json);
                                    Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
                                }
                            }
                        })
                        .setWxLoginListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Same flow as the QQ button, checked against the Weixin platform.
                                if (getPlatform() == EPlatform.ePlatform_Weixin) {
                                    WGPlatform.WGGetLoginRecord(ret);
                                    userInfo = new UserInfo();
                                    userInfo.uid = ret.open_id;
                                    userInfo.sessionID = "sessionid";
                                    userInfo.name = "name";
                                    JSONObject json = JsonMaker.makeLoginResponse
                                            (userInfo.uid
                                                    , userInfo.name
                                                    , userInfo.sessionID
                                                    , mChannel
                                                    , false, "");
                                    cb.onFinished(0, json);
                                    Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
                                }
                            }
                        })
                        .setCancelable(true)
                        .create();
        // Non-cancelable so the back key cannot dismiss it; the user must either end the process
        // or return to the login dialog, which can repeat until a login choice is made.
        final AlertDialog exitDialog =
                new AlertDialog.Builder(activity).setMessage("要退出游戏吗？")
                        .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        })
                        .setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginDialog.show();
                            }
                        })
                        .setCancelable(false)
                        .create();
        // Set directly on the dialog after create; the Builder's own setOnCancelListener is not
        // used here, and cancelling works through the back key because the dialog was built
        // cancelable.
        loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitDialog.show();
            }
        });
        loginDialog.show();
    }

    /**
     * Reports code 22 right after WGLogout returns; no platform result is awaited.
     */
    @Override
    public void logout(final Activity activity, IDispatcherCb cb) {
        WGPlatform.WGLogout();
        cb.onFinished(22, null);
    }

    /**
     * Calls within 500 ms of the last accepted one return without invoking cb. The product count
     * passed on is payCount * rate / 100 in integer arithmetic, e.g. payCount 600 and rate 10 give
     * 60, while payCount 5 and rate 10 give 0.
     */
    @Override
    public void charge(final Activity activity, final String orderID, String roleID, String roleName, String serverID, String currencyName, String extraInfo, int rate, int payCount, boolean needChangePayCount, String notify, final IDispatcherCb cb) {
        if (isFastDoubleClick()) {
            return;
        } else {
            startPay(activity, orderID, serverID, currencyName, payCount * rate / 100, payCount , true, cb);
        }
    }

    /**
     * Same throttle as charge; productCount and payCount pass through unchanged and
     * needChangePayCount is false, so the amount is not editable in the payment request.
     */
    @Override
    public void buy(final Activity activity, final String orderID, String roleID, String roleName, String serverID, String productName, String productID, String extraInfo, int productCount, int payCount, String notify, final IDispatcherCb cb) {
        if (isFastDoubleClick()) {
            return;
        } else {
            startPay(activity, orderID, serverID, productName, productCount, payCount, false, cb);
        }
    }

    /**
     * Reports code 26 immediately without showing any prompt.
     */
    @Override
    public void exit(final Activity activity, IDispatcherCb callback) {
        callback.onFinished(26, null);
    }

    /**
     * Uses its own LoginRet, leaving the shared ret untouched; flag 0 is taken as a valid record,
     * anything else yields ePlatform_None.
     */
    private EPlatform getPlatform() {
        LoginRet ret = new LoginRet();
        WGPlatform.WGGetLoginRecord(ret);
        return ret.flag == 0 ? EPlatform.getEnum(ret.platform) : EPlatform.ePlatform_None;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Before init the platform is not set up, so handleCallback is skipped; onNewIntent has no
        // such check.
        if (isInit) {
            WGPlatform.handleCallback(activity.getIntent()); //处理带回的结果数据，必须加上，否则登陆没有返回值
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        WGPlatform.handleCallback(intent);
    }


    /**
     * Blocks the screen with a non-cancelable progress dialog until the server answers, then
     * either launches Unipay or finishes early; each handler path dismisses that dialog, and on
     * the launch path cb is called later by MyPayCallBack.
     */
    private void startPay(final Activity activity, final String orderID, final String serverID, final String productName, int productCount, int payCount, boolean needChangePayCount, final IDispatcherCb cb) {
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "请稍候……", true, false);
        getExtraInfo(orderID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                Log.d("post request to acme server for yyb order information, acme response:\n " + response);
                try {
                    // A response without "ret" throws JSONException and is reported as code 11.
                    int code = response.getInt("ret");
                    //ret: 1 说明有未完成订单，已帮助cp补单 ，0正常请求extra_info成功
                    if (code != 1) {
                        UnipayGameRequest request = new UnipayGameRequest();
                        request.offerId = baseInfo.offerId;
                        request.openId = ret.open_id;
                        // If the record is neither QQ nor Weixin, openKey, sessionId and
                        // sessionType stay unset.
                        if (getPlatform() == EPlatform.ePlatform_QQ) { //QQ登录
                            request.openKey = ret.getTokenByType(EPlatform.ePlatform_QQ.val());
                            request.sessionId = "openid";
                            request.sessionType = "kp_actoken";
                        } else if (getPlatform() == EPlatform.ePlatform_Weixin) { //微信登录
                            request.openKey = ret.getAccessToken();
                            request.sessionId = "hy_gameid";
                            request.sessionType = "wc_actoken";
                        }
                        request.zoneId = "1";
                        request.pf = ret.pf;
                        request.pfKey = ret.pf_key;
                        request.acctType = "common";
                        // saveValue defaults to productCount; when productName differs from the
                        // configured productName it is recomputed from payCount and the configured
                        // rate, e.g. payCount 600 and rate 10 give "60", with integer division
                        // truncating.
                        request.saveValue = String.valueOf(productCount);
                        if (!productName.equals(yybConfig.productName)) {
                            request.saveValue = String.valueOf(payCount * yybConfig.rate / 100);
                        }
                        request.isCanChange = needChangePayCount;
                        Log.d(">>>>>> request offerId = " + request.offerId + ", saveValue = " + request.saveValue);
                        // MyPayCallBack carries cb, activity and orderID so the result handler can
                        // post again for the same order.
                        unipayAPI.LaunchPay(request, new MyPayCallBack(cb, activity, orderID));
                    } else {
                        // Treated as success: cb gets code 0 and no payment is launched.
                        Toast.makeText(activity, "有未完成订单，已完成消费", Toast.LENGTH_SHORT).show();
                        cb.onFinished(0, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFinished(11, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Folds the JSON failure variant into the string one, so the progress dialog is
                // dismissed and cb gets code 11 in either case.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
                Log.d("post request to acme server for yyb order information, OnFailure acme response:\n " + responseString + "\n" + throwable.getMessage());
                cb.onFinished(11, null);
            }
        });
    }

    /**
     * The signature is the MD5 of a fixed-order string of channel id, game id, order number, pay
     * sign and time; the pay sign enters only the hash, not the posted fields, and the same time
     * value is both hashed and posted.
     */
    private void getExtraInfo(String orderId, JsonHttpResponseHandler handler){
        String time = String.valueOf(TimeUtil.unixTime());
        String param = "channel_id=102" +
                "&game_id="+ SdkInfo.getInstance().getGameId() +
                "&order_sn="+
                orderId +
                "&pay_sign=" + SdkInfo.getInstance().getPaySign() +
                "&time=" + time;
        String sign = Security.generateMD5String(param);
        HashMap<String ,Object> extraInfoMap = new HashMap<>();
        // Token fields come from the shared ret, so they reflect the last WGGetLoginRecord into
        // it; pay_token always uses the QQ token type regardless of platform.
        extraInfoMap.put("openid" , ret.open_id);
        extraInfoMap.put("openkey" , ret.getAccessToken());
        extraInfoMap.put("pf" , ret.pf);
        extraInfoMap.put("pfkey" , ret.pf_key);
        extraInfoMap.put("pay_token" , ret.getTokenByType(EPlatform.ePlatform_QQ.val()));
        // getPlatform queries the record again on each call; for any platform other than QQ or
        // Weixin, app_id and the session keys are left out.
        if(getPlatform() == EPlatform.ePlatform_QQ){
            extraInfoMap.put("app_id" , baseInfo.qqAppId);
            extraInfoMap.put("session_id" , "openid");
            extraInfoMap.put("session_type" , "kp_actoken");
        }else if(getPlatform() == EPlatform.ePlatform_Weixin){
            extraInfoMap.put("app_id" , baseInfo.wxAppId);
            extraInfoMap.put("session_id" , "hy_gameid");
            extraInfoMap.put("session_type" , "wc_actoken");
        }
        RequestParams params =new RequestParams();
        params.put("game_id" , SdkInfo.getInstance().getGameId());
        params.put("channel_id" , "102");
        params.put("order_sn" , orderId);
        params.put("time" , time);
        // extra_info carries the whole token map in one field, encoded by PostParamUtil.
        params.put("extra_info" , PostParamUtil.mapJsonURLEncodeString(extraInfoMap));
        params.put("sign" , sign);
        AsyncHttpClientInstance.post(YYB_PAY_URL , params , handler);
    }
    /**
     * Receives the Unipay result for one order and maps it to dispatcher codes: 0 after a
     * successful payment and a successful follow-up post, 11 when a new login is needed or the
     * post fails, 4 for any other pay result.
     */
    private class MyPayCallBack implements IUnipayServiceCallBackPro {
        private final IDispatcherCb cb;
        private final Activity activity;
        private final String orderId;

        public MyPayCallBack(IDispatcherCb callback, Activity activity, String orderId) {
            cb = callback;
            this.activity = activity;
            this.orderId = orderId;
        }

        @Override
        public void UnipayNeedLogin() throws RemoteException {
            cb.onFinished(11, null); //重新登录
        }

        @Override
        public void UnipayCallBack(final UnipayResponse unipayResponse) throws RemoteException {
            // Success needs both resultCode and payState to be 0; anything else goes to code 4.
            if (unipayResponse.resultCode == 0 && unipayResponse.payState == 0) {
                Log.e("pay SUCCESS!!");
                // The follow-up post for the same order is started from the activity's UI thread;
                // cb is not called until that post completes.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("run on ui thread");
                        getExtraInfo(orderId, new JsonHttpResponseHandler(){
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                Log.e("pay SUCCESS!! onSuccess");
                                Log.e("pay response, json = " + response);
                                cb.onFinished(0, null);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                Log.e("pay response, OnFailure = " + responseString);
                                cb.onFinished(11, null);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // Same folding as in startPay, so both failure forms report code
                                // 11.
                                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                            }
                        });

                    }
                });

            } else {
                Log.e("yyb pay callback failed!!!!!!\n" + "resultCode = " + unipayResponse.resultCode +
                        "\nunipayResponse.payState = " + unipayResponse.payState);
                cb.onFinished(4, null);
            }

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Returns true when less than 500 ms have passed since the last accepted call; a rejected call
     * leaves lastClickTime unchanged, so with an accepted call at 1000 ms, a call at 1400 is
     * rejected and one at 1600 is accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * Receives MSDK notifications; only login results are acted on, while relation and wakeup
     * notifications are ignored.
     */
    public class MsdkCallback implements WGPlatformObserver {
        private final Activity activity;

        public MsdkCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void OnRelationNotify(RelationRet relationRet) {
        }

        @Override
        public void OnLoginNotify(LoginRet loginRet) {
            // Flags 0 and 2005 both count as success and refresh the shared record through
            // WGGetLoginRecord rather than reading loginRet directly.
            switch (loginRet.flag) {
                case 0:
                case 2005: {
                    WGPlatform.WGGetLoginRecord(ret);
                    ret.toLog();
                    userInfo = new UserInfo();
                    userInfo.uid = ret.open_id;
                    userInfo.sessionID = "sessionid";
                    userInfo.name = "name";
                    JSONObject json = JsonMaker.makeLoginResponse
                            (userInfo.uid, userInfo.name, userInfo.sessionID, mChannel, false, "");
                    if(loginCallback != null){
                        loginCallback.onFinished(0, json);
                    }
                    break;
                }
                // No break: after the toast, flag 2000 continues into default and is reported as
                // code 4.
                case 2000:
                    Toast.makeText(activity, "还没有安装微信客户端哦，不能使用微信登录", Toast.LENGTH_SHORT).show();
                default: {
                    // Any other flag resets userInfo to an empty object and reports code 4 when a
                    // login callback exists.
                    userInfo = new UserInfo();
                    if(loginCallback != null)
                        loginCallback.onFinished(4, null);
                }
                break;
            }
        }

        @Override public void OnWakeupNotify(WakeupRet wakeupRet) {}
    }
}
