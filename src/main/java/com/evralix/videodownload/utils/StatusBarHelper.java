/*
 * Draws its own colored strip behind a translucent status bar; StatusBarUtils uses it on Android
 * 4.4, where Window.setStatusBarColor does not exist. The constructor decides once whether the bar
 * is translucent and only then adds the strip to the decor view. setBarColor and setBarVisible act
 * on that strip and do nothing when it was never created.
 */
package com.evralix.videodownload.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class StatusBarHelper {
    private View statusBarView;
    private boolean translucent;
    private boolean visible;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public StatusBarHelper(Activity activity) {

        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int[] attrs = new int[] {
                    android.R.attr.windowTranslucentStatus
            };
            TypedArray a = activity.obtainStyledAttributes(attrs);
            try {
                // Reads the theme attribute first; the window flag is checked as well because it
                // can be set at run time, as setTranslucentStatusBar does, without a theme change.
                translucent = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }

            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                translucent = true;
            }
        }

        // Below KitKat, or without translucency, no strip is added and statusBarView stays null,
        // which is why the setters check translucent first.
        if (!translucent) return;

        addStatusBarView(activity, decorView);
    }

    private int getStatusBarHeight(Activity activity) {
        int height = 0;
        // Looks up the system dimension by name; height 0 is used when it is not found.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        return height;
    }

    private void addStatusBarView(Activity activity, ViewGroup decorView) {
        statusBarView = new View(activity);
        // Full width, status-bar height and pinned to the top of the decor view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                getStatusBarHeight(activity));
        lp.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(lp);
        // Partly transparent black by default and hidden until setBarVisible(true).
        statusBarView.setBackgroundColor(0x99000000);
        statusBarView.setVisibility(View.GONE);
        decorView.addView(statusBarView);
    }

    public void setBarColor(int color) {
        if (!translucent) return;
        statusBarView.setBackgroundColor(color);
    }

    public void setBarVisible(boolean visible) {
        // The requested visibility is recorded even when there is no strip to show.
        this.visible = visible;
        if (!translucent) return;
        statusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
