// Stand-in for the ad SDK's SplashAD (not served here): shows a placeholder, ticks from 5000 ms
// down each second and dismisses after 5 s or on a tap of the skip view. noFill: test switch, onNoAD.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public static boolean noFill = false;

    private final Activity activity;
    private final View skipView;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean dismissed = false;

    public SplashAD(Activity activity, View skipView, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipView = skipView;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        if (noFill) {
            handler.post(new Runnable() {
                @Override public void run() {
                    listener.onNoAD(new AdError(5004, "no fill"));
                }
            });
            return;
        }
        TextView view = new TextView(activity);
        view.setBackgroundColor(Color.rgb(0x43, 0xA0, 0x47));
        view.setTextColor(Color.WHITE);
        view.setTextSize(48);
        view.setGravity(Gravity.CENTER);
        view.setText("AD");
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipView != null) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dismiss();
                }
            });
        }
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
                listener.onADPresent();
                listener.onADExposure();
            }
        });
        for (int i = 0; i < 5; i++) {
            final long left = 5000 - i * 1000;
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (!activity.isFinishing()) listener.onADTick(left);
                }
            }, i * 1000);
        }
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                dismiss();
            }
        }, 5000);
    }

    private void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (dismissed || activity.isFinishing()) return;
        dismissed = true;
        listener.onADDismissed();
    }
}
