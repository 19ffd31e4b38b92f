// Stand-in for the ad SDK's TTDislikeDialogAbstract (not served here): the base of the app's own
// dislike dialog, which TTNativeExpressAd shows when the banner's close mark is tapped.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
