// Stand-in for the publisher SDK's game info: the game id and pay sign, loaded from yyb.json.
package com.ijunhai.sdk.common.util;

import org.json.JSONObject;

public class SdkInfo {
    private static final SdkInfo instance = new SdkInfo();
    private String gameId;
    private String paySign;

    public static SdkInfo getInstance() {
        return instance;
    }

    public void load(JSONObject config) {
        gameId = config.optString("gameId");
        paySign = config.optString("paySign");
    }

    public String getGameId() {
        return gameId;
    }

    public String getPaySign() {
        return paySign;
    }
}
