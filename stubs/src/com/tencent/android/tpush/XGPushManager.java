// Stand-in for the push service: there is no push server here, so registration succeeds at once.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onSuccess(context.getPackageName(), 0);
    }
}
