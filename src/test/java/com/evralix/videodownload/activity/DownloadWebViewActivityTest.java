/*
 * Opens the web page download screen on a page link and drives its WebViewClient by calling
 * onLoadResource directly, since the shadow WebView only records the URL it was given. Background
 * download work runs on real threads, so Poll waits while running the main looper. The tests show
 * that a video resource reveals the download control and that a download saves file, record and
 * link and then opens the detail screen. They also show that a failed write keeps the control on
 * offer and records nothing, and that a page with no video offers no download.
 */
package com.evralix.videodownload.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evralix.videodownload.R;
import com.evralix.videodownload.model.VideoInfo;
import com.evralix.videodownload.storage.HistoryStore;
import com.evralix.videodownload.utils.StorageUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadWebViewActivityTest {

    private static final String HOST = "http://share.appserver.example";
    private static final String PAGE = HOST + "/page/dy01.html";
    /**
     * Of the three addresses fed as resources, only this one is expected to count as a video.
     */
    private static final String VIDEO = HOST + "/video/dy_evening_lake_sunset.mp4";
    private static final String COVER = HOST + "/cover/dy01.png";

    private DownloadWebViewActivity activity;
    private WebView web;
    private View download;

    /**
     * The server is made to run before the activity starts loading; the assert checks that
     * EXTRA_LINK went straight into the WebView.
     */
    @Before
    public void open() {
        StandInServer.ensureRunning();
        activity = Robolectric.buildActivity(DownloadWebViewActivity.class,
                new Intent().putExtra("EXTRA_LINK", PAGE)).setup().get();
        web = activity.findViewById(R.id.webview_general);
        download = activity.findViewById(R.id.download_video);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void findsThePageVideoDownloadsAndSavesIt() throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onLoadResource(web, COVER);
        client.onLoadResource(web, VIDEO);
        // The control turns visible only after work on another thread posts back, so it is polled
        // rather than read once.
        Poll.until(() -> download.getVisibility() == View.VISIBLE);

        download.performClick();
        Poll.until(() -> !HistoryStore.loadAll().isEmpty());
        VideoInfo saved = HistoryStore.loadAll().get(0);
        // shortLink keeps the direct video address, and longLink keeps the page it was found on.
        assertEquals(VIDEO, saved.shortLink);
        assertEquals(PAGE, saved.longLink);
        assertTrue(saved.size > 0);
        // The recorded size must equal the bytes on disk, so a short write fails here.
        assertEquals(saved.size, new File(saved.path).length());
        assertEquals(PAGE, HistoryStore.getLinks().get(0).link);
        assertEquals(VideoDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedDownloadSaysSoAndOffersItAgain() throws Exception {
        shadowOf(web).getWebViewClient().onLoadResource(web, VIDEO);
        Poll.until(() -> download.getVisibility() == View.VISIBLE);
        // the download folder is gone and a file stands in its place, so the video can't be written
        File folder = new File(StorageUtils.getStorageDir(activity), "video_download");
        // Both steps must succeed, or the failure path would not really be set up; delete fails on
        // a missing or non-empty folder.
        assertTrue(folder.delete() && folder.createNewFile());

        download.performClick();
        Poll.until(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, download.getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.dld_progress).getVisibility());
        assertTrue(HistoryStore.loadAll().isEmpty());
    }

    @Test
    public void aPageWithoutVideoOffersNoDownload() throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onLoadResource(web, PAGE);
        client.onLoadResource(web, COVER);
        // There is nothing to wait for here, so about a second of real time passes, with the
        // looper idled after each 100 ms sleep, before absence is asserted.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            Poll.idle();
        }
        assertNotEquals(View.VISIBLE, download.getVisibility());
        // A click on the hidden control must start no download and no screen.
        download.performClick();
        Poll.idle();
        assertTrue(HistoryStore.loadAll().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
