// Stand-in for the ad SDK's RewardVideoAD (not served here): loadAD posts onADLoad; showAD posts
// onADShow, onADExpose, onVideoComplete, onReward and onADClose in turn; no video plays.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAD {
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onADLoad();
            }
        });
    }

    public void showAD() {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                listener.onReward();
                listener.onADClose();
            }
        });
    }
}
