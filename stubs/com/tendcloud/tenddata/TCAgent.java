// Stand-in for the analytics SDK's TCAgent (not served here): events are only logged.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    public static void onEvent(Context context, String event) {
        Log.d("TCAgent", "event " + event);
    }
}
