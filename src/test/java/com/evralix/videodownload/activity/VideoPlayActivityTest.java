/*
 * Tests the player's share and download actions. sharesTheVideo builds the player twice. With a
 * local path it expects a chooser around a send intent that streams the file Uri as video, with
 * the download control hidden. With extra_to_recommend set it expects the web address sent as
 * plain text. The download tests open the player in recommend mode against the StandInServer. An
 * address that fails must toast and leave the player open. The first recommended item, taken from
 * a real click on the recommend screen, must download into HistoryStore, after which the player
 * finishes and starts the detail screen.
 */
package com.evralix.videodownload.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evralix.videodownload.R;
import com.evralix.videodownload.model.VideoInfo;
import com.evralix.videodownload.storage.HistoryStore;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void sharesTheVideo() {
        VideoInfo info = new VideoInfo();
        info.path = "/storage/video_download/clip.mp4";
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("extra_video", info)).setup().get();
        // Without extra_to_recommend the download control is not shown.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.tv_download).getVisibility());

        activity.findViewById(R.id.btn_page_delete).performClick();
        Poll.idle();
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT, so the
        // checks read that inner intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The stream must equal the plain file Uri of the path.
        assertEquals(Uri.fromFile(new File(info.path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // a recommended video plays from its web address, which goes out as text
        info.path = "http://share.appserver.example/video/dy_street_corner_kitten.mp4";
        // A new activity is built because the extras are read at setup; the same info object now
        // carries the web path.
        activity = Robolectric.buildActivity(VideoPlayActivity.class, new Intent()
                .putExtra("extra_video", info).putExtra("extra_to_recommend", true)).setup().get();
        activity.findViewById(R.id.btn_page_delete).performClick();
        Poll.idle();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(info.path, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFailedDownloadSaysSoAndStaysOnThePlayer() throws Exception {
        StandInServer.ensureRunning();
        VideoInfo info = new VideoInfo();
        // The test expects this address to fail on the server.
        info.path = "http://share.appserver.example/video/no_such_published_video.mp4";
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, new Intent()
                .putExtra("extra_video", info).putExtra("extra_to_recommend", true)).setup().get();
        player.findViewById(R.id.tv_download).performClick();
        Poll.until(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress overlay is hidden and the activity stays open.
        assertNotEquals(View.VISIBLE, player.findViewById(R.id.rl_progress).getVisibility());
        assertFalse(player.isFinishing());
        assertTrue(HistoryStore.loadAll().isEmpty());
    }

    @Test
    public void downloadsARecommendedVideoIntoTheHistory() throws Exception {
        StandInServer.ensureRunning();
        RecommedActivity recommend = Robolectric.setupActivity(RecommedActivity.class);
        RecyclerView list = ((UltimateRecyclerView) recommend.findViewById(R.id.rv_recommand_content)).getRecyclerView();
        // Only a non-empty adapter is awaited here; the exact counts are checked in
        // RecommedActivityTest.
        Poll.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Poll.idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(recommend).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("extra_to_recommend", false));
        VideoInfo shown = (VideoInfo) intent.getSerializableExtra("extra_video");

        // The intent the recommend screen started is replayed into a built player, so the player
        // gets the same extras a real launch would give it.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        View download = player.findViewById(R.id.tv_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // isFinishing turning true is the signal that the download has been saved and the player
        // has moved on.
        Poll.until(player::isFinishing);
        VideoInfo saved = HistoryStore.loadAll().get(0);
        // The recommended item's path becomes the record's shortLink, and its longLink is kept as
        // the page link.
        assertEquals(shown.path, saved.shortLink);
        assertEquals(shown.longLink, saved.longLink);
        assertTrue(new File(saved.path).length() > 0);
        assertEquals(shown.longLink, HistoryStore.getLinks().get(0).link);
        assertEquals(VideoDetailActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
