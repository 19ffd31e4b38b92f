/*
 * Shows short messages through one Toast shared by both display methods, so a new message replaces
 * the text of the current toast instead of queueing another. Each call sets its own gravity and
 * duration on that shared toast.
 */
package com.evralix.videodownload.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.evralix.videodownload.base.BaseApp;

public class ToastUtils {

    /**
     * Created lazily on the first show with the application context and reused afterwards.
     */
    private static Toast toast;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showBottomToast(String content) {
        // Before the application context exists nothing is shown.
        if (BaseApp.getContext() == null) return;
        if (toast == null) {
            toast = Toast.makeText(BaseApp.getContext(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        // Places the toast 64 dp above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, ToastUtils.dpToPx(BaseApp.getContext(), 64));
        toast.show();
    }

    public static void showTopToast(String content) {
        if (BaseApp.getContext() == null) return;
        if (toast == null) {
            toast = Toast.makeText(BaseApp.getContext(), content, Toast.LENGTH_LONG);
        } else {
            toast.setText(content);
        }
        // The toast is shared with showBottomToast, so each call sets its own duration.
        toast.setDuration(Toast.LENGTH_LONG);
        // Pins the toast to the top edge with no offset.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

}
