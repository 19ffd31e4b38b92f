// Stand-in for the analytics SDK's StatService (not served here): custom events are only logged.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {
    public static void trackCustomEvent(Context context, String event) {
        Log.d("StatService", "event " + event);
    }
}
