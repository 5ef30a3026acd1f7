// Stand-in for the billing SDK (Unipay). Nothing is paid here: a payment answers unpaid
// (resultCode 2, payState 1) unless a test has called approveNextPayment(); with no openId it asks
// for login.
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.unipay.request.UnipayGameRequest;

public class UnipayPlugAPI {
    private static boolean approveNext;
    private String env;
    private String offerId;

    public UnipayPlugAPI(Context context) {
    }

    public static void approveNextPayment() {
        approveNext = true;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setLogEnable(boolean enable) {
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void LaunchPay(UnipayGameRequest request, IUnipayServiceCallBackPro callback) {
        try {
            if (request.openId == null || request.openId.isEmpty()) {
                callback.UnipayNeedLogin();
                return;
            }
            Log.i("Unipay", env + " offer " + offerId + ": " + request.saveValue + " for " + request.openId);
            UnipayResponse response = new UnipayResponse();
            response.resultCode = approveNext ? 0 : 2;
            response.payState = approveNext ? 0 : 1;
            approveNext = false;
            callback.UnipayCallBack(response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
