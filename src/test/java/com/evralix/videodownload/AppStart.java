/*
 * Drives the app inside Robolectric from its launcher intent, through the splash, to the screen
 * the splash opens. start grants whatever the first activity last asked for and calls its result
 * callback, then advances the main looper until that activity starts another. It opens that
 * activity with open, prints its shown text with print, and renders its decor view into the PNG.
 * open idles the main looper after setup, so work posted during creation has run before anything
 * is read.
 */
package com.evralix.videodownload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: runs the app in Robolectric, its host here, from the launcher activity that the
 * manifest names; the user grants the permissions the splash asks for, the splash plays out, and
 * the screen it reaches is printed with its entries and saved as target/start.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // A null request means nothing was asked for, so no grant or callback is sent and polling
        // starts at once.
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // The callback needs one result per permission, in the same order; every slot is set
            // to granted to match the grant on the shadow application.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        shadowOf(screen).getNextStartedActivity(); // the permission request itself
        // At most 15 rounds; each miss moves the looper clock on by one second so delayed posts
        // fire. If nothing starts, intent ends as null.
        for (int second = 0; second < 15 && (intent = shadowOf(screen).getNextStartedActivity()) == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // An intent without a component names no class for open to load, so the current screen is
        // kept.
        if (intent != null && intent.getComponent() != null) {
            screen = open(intent);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // setup has laid out the decor view, so its size sets the bitmap's; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * The activity is built with the same intent so its extras reach it; asSubclass throws if the
     * named class is not an Activity.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * isShown checks every ancestor too, so text inside hidden containers is skipped; buttons
     * print as well, being TextViews.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  Entry: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
