// Stand-in for the ad SDK's TTAdDislike (not served here): holds the callback type that
// TTNativeExpressAd.setDislikeCallback takes.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);
        void onCancel();
    }
}
