// Stand-in for the cocos2d-x Lua bridge: the Lua side is a log under tag "Lua", "<handler id> <string>".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Lua", luaFunctionId + " " + value);
        // Always 0 here; in cocos2d-x the value is what the Lua function returns.
        return 0;
    }
}
