/*
 * Writes a real 2048-byte file under the storage dir and records it in HistoryStore. It then
 * checks that the downloaded list shows the file's title and size and that a row click opens the
 * player with that record. Ticking and deleting must remove both the record and the file.
 */
package com.evralix.videodownload.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evralix.videodownload.R;
import com.evralix.videodownload.model.VideoInfo;
import com.evralix.videodownload.storage.HistoryStore;
import com.evralix.videodownload.utils.StorageUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @Test
    public void listsOpensAndDeletesRecordAndFile() throws Exception {
        // The file goes in video_download under StorageUtils.getStorageDir so the delete can be
        // checked on disk; mkdirs makes the folder in a fresh sandbox.
        File file = new File(StorageUtils.getStorageDir(RuntimeEnvironment.getApplication()), "video_download/clip.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[2048]);
        // Time and size are read from the file itself, so the row shows what is on disk.
        HistoryStore.saveVideo(new VideoInfo(0, "湖边的日落", file.getPath(), file.lastModified(), file.length(), null, null));

        VideoDetailActivity activity = Robolectric.setupActivity(VideoDetailActivity.class);
        ListView list = activity.findViewById(R.id.lv_video_list);
        Poll.idle();
        View row = list.getChildAt(0);
        assertEquals("湖边的日落", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // 2048 / 1024 = 2.0, shown with one decimal and the unit KB.
        assertEquals("2.0 KB", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());

        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the whole VideoInfo as a Serializable under extra_video.
        assertEquals(file.getPath(), ((VideoInfo) play.getSerializableExtra("extra_video")).path);

        row.findViewById(R.id.rb_select).performClick();
        // a ticked row that is bound again stays ticked
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        Poll.idle();
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.rb_select)).isChecked());
        activity.findViewById(R.id.btn_page_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_confirm).performClick();
        Poll.idle();
        assertTrue(HistoryStore.loadAll().isEmpty());
        assertFalse(file.exists());
        // The adapter itself, not just its child views, must be empty after the delete.
        assertEquals(0, list.getAdapter().getCount());
    }
}
