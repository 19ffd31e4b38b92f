// Stand-in for the ad SDK's TTAdManager (not served here): hands out the loader of plain
// placeholder ads. noFill is a test switch: while true, every load reports onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public static boolean noFill = false;

    public TTAdManager(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
