// Stand-in for the ad SDK's TTAdNative (not served here): each load posts one placeholder ad
// (or onError while TTAdManager.noFill) to the main thread; nothing goes over the network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoCached();
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    /**
     * The timeout argument is ignored and onTimeout is never called in this stub, unlike the SDK,
     * which reports onTimeout when no splash ad arrives within that many milliseconds.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        final boolean fill = !TTAdManager.noFill;
        handler.post(new Runnable() {
            @Override public void run() {
                if (fill) listener.onSplashAdLoad(new TTSplashAd(context));
                else listener.onError(20001, "no fill");
            }
        });
    }

    public void loadNativeExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        final boolean fill = !TTAdManager.noFill;
        handler.post(new Runnable() {
            @Override public void run() {
                if (fill) listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context)));
                else listener.onError(20001, "no fill");
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        final boolean fill = !TTAdManager.noFill;
        handler.post(new Runnable() {
            @Override public void run() {
                if (fill) listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.rewardName, slot.rewardAmount));
                else listener.onError(20001, "no fill");
            }
        });
    }
}
