/*
 * Entry activity for this package; all behaviour comes unchanged from BaseWXEntryActivity.
 */
package com.tencent.tmgp.zsm.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
	
}
