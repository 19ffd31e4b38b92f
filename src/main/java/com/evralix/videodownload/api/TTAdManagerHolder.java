package com.evralix.videodownload.api;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * The one ad SDK manager, set up from the application.
 */
public class TTAdManagerHolder {

    private static TTAdManager manager;

    public static void init(Context context) {
        manager = new TTAdManager(context);
    }

    public static TTAdManager get() {
        return manager;
    }
}
