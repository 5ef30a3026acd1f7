// Stand-in for the QQ/WeChat sign-in SDK (MSDK): an answer about the player's friends.
package com.tencent.msdk.remote.api;

public class RelationRet {
}
