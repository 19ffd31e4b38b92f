/*
 * Shows a full-screen launch screen that tries to display one splash ad and then opens
 * MainActivity. initViews starts a 5-second fallback timer. On Android 6.0 and later it first
 * requests missing permissions. chooseAdSource then picks one of two ad networks by weights read
 * from a remote config property, and a failure from the first network chosen tries the other
 * network once. Every exit goes through startMainActivity, which clears all pending fallbacks on
 * the shared handler and finishes this activity; adLoaded decides whether a fallback still fires,
 * and stoppedInBackground sends the user straight on when the screen resumes after being stopped.
 */
package com.evralix.videodownload.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.google.gson.reflect.TypeToken;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.evralix.videodownload.R;
import com.evralix.videodownload.api.TTAdManagerHolder;
import com.evralix.videodownload.api.VDMockAPI;
import com.evralix.videodownload.api.bean.WeightBean;
import com.evralix.videodownload.base.BaseActivity;
import com.evralix.videodownload.home.MainActivity;
import com.evralix.videodownload.utils.CommonUtils;
import com.evralix.videodownload.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Receives the ad view of whichever network is shown; the TT path clears it before adding its
     * own view.
     */
    @BindView(R.id.splash_container) ViewGroup mSplashContainer;
    /**
     * Passed to the GDT ad as its skip view and relabelled on every tick, but hidden once a TT ad
     * is shown.
     */
    @BindView(R.id.skip_view) TextView splashSkip;

    private SplashAD splashAd;
    private TTAdNative ttAdNative;

    /**
     * Shared by every fallback timer, so removeCallbacksAndMessages(null) in startMainActivity,
     * onADPresent, onSplashAdLoad and onResume cancels all of them at once.
     */
    private Handler handler = new Handler();
    /**
     * Set only when a TT ad loads; the fallback runnables check it so a loaded ad is not cut off
     * after 5 s.
     */
    private boolean adLoaded = false;
    /**
     * Set in onStop and never cleared, so any later onResume leaves the splash.
     */
    private boolean stoppedInBackground = false;
    /**
     * Stays 1 when the weight config cannot be parsed; the failure callbacks also read it to
     * choose between trying the other network and giving up.
     */
    private int adSource = 1; //1: tt 2: gdt

    @Override protected int getLayoutId() {
        return R.layout.splash_act;
    }

    @Override
    protected void onCreateSetup(Bundle savedInstanceState) {
        super.onCreateSetup(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ttAdNative = TTAdManagerHolder.get().createAdNative(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // If no TT ad has loaded within 5 s, go home anyway; this also covers audit mode, where
        // chooseAdSource loads nothing, and a permission dialog left unanswered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adLoaded) {
                    startMainActivity();
                }
            }
        }, 5000);
        // Runtime permission requests exist only from API 23, so older devices go to the ad at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            chooseAdSource();
        }
    }

    /**
     * Back is swallowed so the splash cannot be left except through startMainActivity.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * finish() removes the splash from the back stack, so back from MainActivity does not return
     * here. Pending fallbacks are cancelled so that home is started only once.
     */
    private void startMainActivity() {
        handler.removeCallbacksAndMessages(null);
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @OnClick(R.id.skip_view) public void onSplashSkip() {
        startMainActivity();
    }

    /**
     * An empty result array, as delivered for a cancelled request, counts as granted because the
     * loop has nothing to reject.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    /**
     * Asks only for permissions not yet granted; request code 1024 is the one
     * onRequestPermissionsResult checks.
     */
    @TargetApi(Build.VERSION_CODES.M) private void checkPermissions() {
        List<String> permissions = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // With nothing missing no dialog is shown and the ad is chosen immediately.
        if (permissions.size() == 0) {
            chooseAdSource();
        } else {
            String[] permissionsArray = new String[permissions.size()];
            permissions.toArray(permissionsArray);
            requestPermissions(permissionsArray, 1024);
        }
    }

    private void chooseAdSource() {
        // In audit mode no ad is requested at all and the 5 s fallback takes the user home.
        if (VDMockAPI.isInAudit()) return;
        try {
            // A JSON list of key/weight pairs; the default gives keys 1 and 2 weight 5 each, a
            // 50/50 choice.
            String adw = StatConfig.getCustomProperty("ADW_SPLASH",
                    "[{\"key\":1,\"weight\":5},{\"key\":2,\"weight\":5}]");
            ArrayList<WeightBean> adWeightList =
                    CommonUtils.gson.fromJson(adw, new TypeToken<ArrayList<WeightBean>>() {
                    }.getType());
            adSource = CommonUtils.getWeightedRandom(adWeightList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TCAgent.onEvent(this, "SPLASH_LOAD");
        StatService.trackCustomEvent(this, "SPLASH_LOAD");

        // A key other than 1 or 2 loads no ad, leaving the fallback timer to move on.
        if (adSource == 1) {
            loadTtSplash();
        } else if (adSource == 2) {
            loadGdtSplash();
        }
    }

    private void loadGdtSplash() {
        splashAd = new SplashAD(this, splashSkip, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID",
                new SplashADListener() {

                    @Override
                    public void onADDismissed() {
                        startMainActivity();
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // adSource is never changed after selection: if GDT was the first choice
                        // (2), its failure tries TT; if GDT was itself the fallback after TT
                        // failed (adSource 1), the user goes home.
                        if (adSource == 2) {
                            loadTtSplash();
                        } else {
                            startMainActivity();
                        }
                    }

                    @Override public void onADPresent() {
                        TCAgent.onEvent(SplashActivity.this, "GDT_SPLASH_PRESENT");
                        StatService.trackCustomEvent(SplashActivity.this, "GDT_SPLASH_PRESENT");
                        // The GDT ad is now on screen, so the fallback timers are cancelled and
                        // onADDismissed ends the splash.
                        handler.removeCallbacksAndMessages(null);
                    }

                    @Override
                    public void onADClicked() {
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        // Rounds to the nearest second, e.g. 2600 ms gives 2.6 and shows 3.
                        int second =
                                Math.round(millisUntilFinished / 1000.0f);
                        String buttonText = String.format("跳过 | %ds", second);
                        splashSkip.setText(buttonText);
                        splashSkip.setBackgroundResource(R.drawable.splash_skip_bg);
                        splashSkip.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onADExposure() {
                    }

                    @Override
                    public void onADLoaded(long expireTimestamp) {
                    }

                }, 0);
        splashAd.fetchAndShowIn(mSplashContainer);
    }

    private void loadTtSplash() {
        // Requests a 1080x1920 image with deep links allowed.
        AdSlot adSlot = new AdSlot.Builder().setCodeId("YOUR_TT_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread @Override public void onError(int code, String message) {
                // Mirror of the GDT onNoAD rule: TT as first choice falls back to GDT, TT as
                // fallback goes home.
                if (adSource == 1) {
                    loadGdtSplash();
                } else {
                    startMainActivity();
                }
            }

            // A timeout goes straight home without trying the other network.
            @MainThread @Override public void onTimeout() {
                startMainActivity();
            }

            @MainThread @Override public void onSplashAdLoad(TTSplashAd ad) {
                // Marking the load and cancelling the fallbacks lets a shown ad run to its own
                // skip or time-over callback instead of being closed after 5 s.
                adLoaded = true;
                handler.removeCallbacksAndMessages(null);
                if (ad == null) return;
                View view = ad.getSplashView();

                mSplashContainer.removeAllViews();
                mSplashContainer.addView(view);
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override public void onAdShow(View view, int type) {
                        TCAgent.onEvent(SplashActivity.this, "TT_SPLASH_PRESENT");
                        StatService.trackCustomEvent(SplashActivity.this, "TT_SPLASH_PRESENT");
                        // The shared skip label is hidden while the TT ad is showing.
                        splashSkip.setVisibility(View.GONE);
                    }

                    @Override public void onAdSkip() {
                        startMainActivity();
                    }

                    @Override public void onAdTimeOver() {
                        startMainActivity();
                    }
                });
            }
        }, 5000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An answer that comes after the 5 s fallback has already opened MainActivity is ignored.
        if (isFinishing()) return;
        // A fresh 5 s fallback gives the ad its full window counted from the answer; the timer
        // from initViews may still be pending, and whichever fires first with adLoaded false goes
        // home.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!adLoaded) {
                        startMainActivity();
                    }
                }
            }, 5000);
            chooseAdSource();
        } else {
            // On denial the app's system settings page is opened; returning from it calls onResume
            // after onStop, which goes home.
            ToastUtils.showBottomToast("请授予获取手机信息权限。");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override protected void onResume() {
        // After any stop, such as the settings page or the home screen, resuming skips the ad and
        // goes home.
        if (stoppedInBackground) {
            handler.removeCallbacksAndMessages(null);
            startMainActivity();
        }
        super.onResume();
    }

    @Override protected void onStop() {
        super.onStop();
        stoppedInBackground = true;
    }
}
