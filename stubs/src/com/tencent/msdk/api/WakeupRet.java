// Stand-in for the QQ/WeChat sign-in SDK (MSDK): a wake-up from the QQ/WeChat app.
package com.tencent.msdk.api;

public class WakeupRet {
}
