// Stand-in for the QQ/WeChat sign-in SDK (MSDK): what the game is told.
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet loginRet);

    void OnRelationNotify(RelationRet relationRet);

    void OnWakeupNotify(WakeupRet wakeupRet);
}
