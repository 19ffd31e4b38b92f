package com.evralix.videodownload.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evralix.videodownload.R;
import com.evralix.videodownload.activity.LinkHistroyActivity;
import com.evralix.videodownload.activity.RecommedActivity;
import com.evralix.videodownload.activity.VideoDetailActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Checks that each home button starts its own screen, pairing the id array with the class
     * array by index.
     */
    @Test
    public void eachEntryOpensItsScreen() {
        // ButterKnife's one-click-per-frame flag is static: a click an earlier test left un-idled
        // keeps it off in this shared sandbox.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ids and screens must keep the same length and order; a new entry needs both arrays
        // changed.
        int[] ids = {R.id.btn_main_watermark, R.id.btn_main_web_video, R.id.btn_main_video_library,
                R.id.btn_main_parse_record, R.id.btn_main_link_history, R.id.btn_main_downloaded,
                R.id.btn_main_recommend};
        Class<?>[] screens = {WatermarkActivity.class, WebVideoActivity.class,
                VideoParseLibraryActivity.class, VideoParseRecordActivity.class,
                LinkHistroyActivity.class, VideoDetailActivity.class, RecommedActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // ButterKnife takes one click per frame.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so each round sees only what its own
            // click started; a click that starts nothing gives null and fails here.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
