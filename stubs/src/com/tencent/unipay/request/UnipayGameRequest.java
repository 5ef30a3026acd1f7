// Stand-in for the billing SDK (Unipay): a request to buy game currency.
package com.tencent.unipay.request;

public class UnipayGameRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String acctType;
    public String saveValue;
    public boolean isCanChange;
}
