// Stand-in for the publisher SDK's request helper: a map as URL-encoded JSON.
package com.ijunhai.sdk.common.util;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PostParamUtil {
    public static String mapJsonURLEncodeString(Map<String, Object> map) {
        try {
            return URLEncoder.encode(new JSONObject(map).toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
