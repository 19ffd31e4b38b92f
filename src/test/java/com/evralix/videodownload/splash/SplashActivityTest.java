/*
 * Robolectric tests of SplashActivity's path to MainActivity through a splash ad from one of two
 * networks, TT through TTAdManager and GDT through SplashAD. start fixes CommonUtils.random so the
 * network choice is known, and the static noFill switches make loads fail; the main looper is then
 * advanced by whole seconds to run the ads' timers. Tests check that home opens exactly once after
 * a time-out, dismissal, skip, fallback or double failure, that an unanswered permission prompt
 * opens it after five seconds, and that denial opens the app's settings.
 */
package com.evralix.videodownload.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.evralix.videodownload.R;
import com.evralix.videodownload.home.MainActivity;
import com.evralix.videodownload.utils.CommonUtils;
import com.qq.e.ads.splash.SplashAD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity activity;

    @After
    public void tearDown() {
        // These statics outlive a test, so they are put back after each one, passing or failing.
        CommonUtils.random = new Random();
        TTAdManager.noFill = false;
        SplashAD.noFill = false;
    }

    /** Weights 5/5: 0 picks key 1 (TT), 5 picks key 2 (GDT). */
    private void start(final int pick, boolean grant) {
        // Every nextInt call returns pick whatever the bound, so each draw the activity makes
        // lands on the same side.
        CommonUtils.random = new Random() {
            @Override public int nextInt(int bound) {
                return pick;
            }
        };
        // Without the grant the activity asks for permissions instead of showing an ad, which the
        // permission tests rely on.
        if (grant) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // setup runs create, start and resume, so the ad load starts here and its posted callbacks
        // wait for idle.
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void assertHomeOpened() {
        // getNextStartedActivity removes the intent it returns, so a later call gives null unless
        // another activity was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private TextView skipView() {
        return activity.findViewById(R.id.skip_view);
    }

    @Test
    public void ttSplashOpensHomeWhenItsTimeIsOver() {
        start(0, true);
        // The TT ad reports onAdTimeOver 3000 ms after its listener is set, so three seconds reach
        // it.
        idle(3);
        assertHomeOpened();
    }

    @Test
    public void gdtSplashOpensHomeWhenDismissed() {
        start(5, true);
        idle(1);
        assertTrue(skipView().getText().toString().startsWith("跳过 | "));
        // After one second the GDT countdown is running and home must not be open yet; five more
        // seconds take it past its end.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(5);
        assertHomeOpened();
    }

    @Test
    public void skipOpensHome() {
        start(5, true);
        idle(1);
        assertEquals(View.VISIBLE, skipView().getVisibility());
        skipView().performClick();
        assertHomeOpened();
    }

    @Test
    public void failedLoadFallsBackToTheOtherNetwork() {
        // TT fails while pick 0 still chooses it, so a visible skip view shows the activity fell
        // back to GDT.
        TTAdManager.noFill = true;
        start(0, true);
        idle(1);
        // The GDT stand-in ticks into the skip view.
        assertEquals(View.VISIBLE, skipView().getVisibility());
        idle(5);
        assertHomeOpened();
    }

    @Test
    public void homeIsStartedOnceWhenNeitherNetworkFills() {
        TTAdManager.noFill = true;
        SplashAD.noFill = true;
        start(0, true);
        idle(1);
        // With both networks failing, home opens at once; the further five seconds must not start
        // it again.
        assertHomeOpened();
        idle(5);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unansweredPermissionPromptOpensHomeAfterFiveSeconds() {
        start(0, false);
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity(); // the prompt itself
        // Home must wait the full five seconds: nothing at four, MainActivity at five.
        idle(4);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(1);
        assertHomeOpened();
        // a grant that comes only now opens nothing more, even when neither network fills
        TTAdManager.noFill = true;
        SplashAD.noFill = true;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // new int[n] is all zeros, which is PERMISSION_GRANTED, so this reports every permission
        // granted after home has already opened.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle(6);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsOpenTheAppSettings() {
        start(0, false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // With every permission denied, the activity must open its own details page through a
        // package: URI and show its request toast.
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
        assertEquals("请授予获取手机信息权限。", ShadowToast.getTextOfLatestToast());
    }
}
