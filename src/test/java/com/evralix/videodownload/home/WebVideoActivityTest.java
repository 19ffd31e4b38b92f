/*
 * Robolectric tests of WebVideoActivity: a page link typed into the URL box is loaded into the
 * embedded WebView, the resources its WebViewClient reports leave the video address in the
 * activity's private videoUrl field, and the get-the-video and save buttons then play that address
 * and store a history record. Each test calls WatermarkActivityTest.setUp first and shares its
 * helpers and VIDEO address. Further tests check that a found video ends the parse with no toast,
 * that a new page drops the old video, and that a pasted text with two links offers only the last.
 */
package com.evralix.videodownload.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evralix.videodownload.R;
import com.evralix.videodownload.api.SQLHelper;
import com.evralix.videodownload.api.bean.VideoParseRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.jzvd.JZVideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class WebVideoActivityTest {

    /**
     * Page link typed by the tests; the saved record must keep it as its url, while the video
     * address goes into source.
     */
    private static final String PAGE = "http://share.appserver.example/page/dy01.html";

    @After
    public void tearDown() {
        // Pairs with the WatermarkActivityTest.setUp call each test makes first; JUnit runs it
        // after every test, passing or failing.
        WatermarkActivityTest.reset();
    }

    @Test
    public void findsThePageVideoAndSavesItWithItsRecord() throws Exception {
        WatermarkActivityTest.setUp();
        final WebVideoActivity activity = Robolectric.buildActivity(WebVideoActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.web_video_input_url)).setText(PAGE);
        WatermarkActivityTest.click(activity.findViewById(R.id.web_video_input_parse));
        WebView web = activity.findViewById(R.id.web_video_browser);
        // Tapping parse must hand the typed link to the WebView, which the shadow records as the
        // last loaded URL, and show the parse container.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_video_parse_container).getVisibility());

        // the page's resources, as the WebView reports them
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An image is reported before the video; after both, videoUrl must equal VIDEO, so the
        // earlier resource must not take its place.
        client.onLoadResource(web, "http://share.appserver.example/cover/dy01.png");
        client.onLoadResource(web, WatermarkActivityTest.VIDEO);
        // videoUrl is private, so it is read by reflection, and the check sits in until rather
        // than a plain assert, so the field may be set after onLoadResource returns.
        WatermarkActivityTest.until(() -> WatermarkActivityTest.VIDEO.equals(ReflectionHelpers.getField(activity, "videoUrl")));

        WatermarkActivityTest.click(activity.findViewById(R.id.web_video_getthevideo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_video_output_group).getVisibility());
        // The player must hold the found address, which ties the get-the-video button to videoUrl.
        assertEquals(WatermarkActivityTest.VIDEO, ((JZVideoPlayer) activity.findViewById(R.id.web_video_player)).getCurrentUrl());

        WatermarkActivityTest.click(activity.findViewById(R.id.web_video_save));
        // The record is read only once the done view shows, since saving must have finished first.
        WatermarkActivityTest.until(() -> activity.findViewById(R.id.video_save_done).getVisibility() == View.VISIBLE);
        // The first entry read from index 0 is taken as this save, so the history must hold
        // nothing newer at this point.
        VideoParseRecord record = SQLHelper.getInstance(activity).getVideoParseRecordFromIndex(0).get(0);
        assertEquals(PAGE, record.getUrl());
        assertEquals(WatermarkActivityTest.VIDEO, record.getSource());
        // The stored size must match the length of the file that savedFile resolves from the
        // record's path.
        assertEquals(WatermarkActivityTest.savedFile(record.getPath()).length(), record.getSize());
    }

    /**
     * Types a link and taps parse, returning the same activity so the call can wrap buildActivity
     * directly.
     */
    private WebVideoActivity load(WebVideoActivity activity, String page) {
        ((TextView) activity.findViewById(R.id.web_video_input_url)).setText(page);
        WatermarkActivityTest.click(activity.findViewById(R.id.web_video_input_parse));
        return activity;
    }

    @Test
    public void aFoundVideoEndsTheParseWithoutFailureAndANewPageStartsWithoutIt() throws Exception {
        WatermarkActivityTest.setUp();
        final WebVideoActivity activity = load(Robolectric.buildActivity(WebVideoActivity.class).setup().get(), PAGE);
        WebView web = activity.findViewById(R.id.web_video_browser);
        shadowOf(web).getWebViewClient().onLoadResource(web, WatermarkActivityTest.VIDEO);
        WatermarkActivityTest.until(() -> WatermarkActivityTest.VIDEO.equals(ReflectionHelpers.getField(activity, "videoUrl")));
        // Runs every main-looper task due within 11 seconds; with a video already found, the parse
        // button must be back to its idle label and no toast may have appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("去解析", ((TextView) activity.findViewById(R.id.web_video_input_parse)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A second page with no video reported must clear the earlier one: the get and save taps
        // then end in the not-found toast instead of saving the old video.
        load(activity, "http://share.appserver.example/page/zz404.html");
        WatermarkActivityTest.click(activity.findViewById(R.id.web_video_getthevideo));
        WatermarkActivityTest.click(activity.findViewById(R.id.web_video_save));
        assertEquals("未找到已解析短视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoPageLinksShowOnePopupForTheLast() {
        WatermarkActivityTest.setUp();
        WebVideoActivity activity = Robolectric.buildActivity(WebVideoActivity.class).setup().get();
        String last = "http://share.appserver.example/page/hs02.html";
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                ClipData.newPlainText(null, "http://share.appserver.example/page/hs01.html " + last));
        // The clipboard holds two links split by a space; paste must choose the last, fill the URL
        // box with it and show it in the LinkDiscoveryDialog found by its tag.
        WatermarkActivityTest.click(activity.findViewById(R.id.web_video_input_paste));
        AlertDialog popup = (AlertDialog) ((LinkDiscoveryDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("LinkDiscoveryDialog")).getDialog();
        // android.R.id.message is the AlertDialog's message view, so this checks the text the
        // popup shows.
        assertEquals(last, ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        assertEquals(last, ((TextView) activity.findViewById(R.id.web_video_input_url)).getText().toString());
    }
}
