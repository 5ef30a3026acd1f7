// Stand-in for the billing SDK (Unipay): the answer to a payment; 0 and 0 mean paid.
package com.tencent.unipay.plugsdk;

public class UnipayResponse {
    public int resultCode;
    public int payState;
}
