// Stand-in for the ad SDK's TTSplashAd (not served here): a solid placeholder view that reports
// onAdShow, then onAdTimeOver after 3 s, or onAdSkip when tapped. Stops once its activity finishes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TTSplashAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView view;
    private AdInteractionListener listener;
    private boolean ended = false;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    public View getSplashView() {
        if (view == null) {
            view = new TextView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
            view.setTextColor(Color.WHITE);
            view.setTextSize(48);
            view.setGravity(Gravity.CENTER);
            view.setText("AD");
            // A tap anywhere on the view counts as a skip in this stub and onAdClicked is never
            // called; in the SDK a tap on the ad reports onAdClicked and only its skip button
            // reports onAdSkip.
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener == null || gone()) return;
                    ended = true;
                    handler.removeCallbacksAndMessages(null);
                    listener.onAdSkip();
                }
            });
        }
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener l) {
        listener = l;
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override public void run() {
                if (!gone()) listener.onAdShow(getSplashView(), 1);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (gone()) return;
                ended = true;
                listener.onAdTimeOver();
            }
        }, 3000);
    }

    private boolean gone() {
        return ended || (context instanceof Activity && ((Activity) context).isFinishing());
    }
}
