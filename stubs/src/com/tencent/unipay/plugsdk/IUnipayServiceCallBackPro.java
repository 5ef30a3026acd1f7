// Stand-in for the billing SDK (Unipay): how a payment answers.
package com.tencent.unipay.plugsdk;

import android.os.IInterface;
import android.os.RemoteException;

public interface IUnipayServiceCallBackPro extends IInterface {
    void UnipayNeedLogin() throws RemoteException;

    void UnipayCallBack(UnipayResponse response) throws RemoteException;
}
