// Stand-in for the publisher SDK's log: android.util.Log under tag "junhai".
package com.ijunhai.sdk.common.util;

public class Log {
    public static void d(String msg) {
        android.util.Log.d("junhai", msg);
    }

    public static void e(String msg) {
        android.util.Log.e("junhai", msg);
    }
}
