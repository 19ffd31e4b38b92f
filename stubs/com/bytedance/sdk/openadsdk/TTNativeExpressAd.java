// Stand-in for the ad SDK's TTNativeExpressAd (not served here): render() posts a placeholder
// banner with a close mark; the close mark opens the dislike dialog set on it, else the callback.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class TTNativeExpressAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<FilterWord> filterWords =
            Arrays.asList(new FilterWord("1", "不感兴趣"), new FilterWord("2", "看过了"));
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TTAppDownloadListener downloadListener;

    TTNativeExpressAd(Context context) {
        this.context = context;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener l) {
        listener = l;
    }

    /** 2: opens a page in a browser (not an app download, which is 4). */
    public int getInteractionType() {
        return 2;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    /**
     * The activity is ignored and no dialog appears in this stub: with no dislike dialog set, the
     * close mark calls onSelected at once with the first reason, while the SDK shows its own
     * reason list and calls back only after the user picks one.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void setDownloadListener(TTAppDownloadListener l) {
        downloadListener = l;
    }

    public void render() {
        final FrameLayout banner = new FrameLayout(context);
        float density = context.getResources().getDisplayMetrics().density;
        TextView word = new TextView(context);
        word.setText("广告");
        word.setTextColor(Color.WHITE);
        word.setGravity(Gravity.CENTER);
        word.setMinHeight((int) (50 * density));
        word.setBackgroundColor(Color.rgb(0xF5, 0x7C, 0x00));
        banner.addView(word, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(20);
        close.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (dislikeDialog != null) {
                    dislikeDialog.show();
                } else if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, filterWords.get(0).getName());
                }
            }
        });
        banner.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        handler.post(new Runnable() {
            @Override public void run() {
                if (listener != null) listener.onRenderSuccess(banner, 320, 50);
            }
        });
    }
}
