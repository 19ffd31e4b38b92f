/*
 * Stores two records, the newer one with an empty title, and reads row 0 to check newest-first
 * order and the fallback title. It then copies that row's link and checks both the clipboard and
 * the toast.
 */
package com.evralix.videodownload.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralix.videodownload.R;
import com.evralix.videodownload.api.SQLHelper;
import com.evralix.videodownload.api.bean.VideoParseRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoParseRecordActivityTest {

  @Test
  public void listsRecordsAndCopiesALink() {
    SQLHelper db = SQLHelper.getInstance(RuntimeEnvironment.getApplication());
    db.addVideoParseRecord(new VideoParseRecord(null, "旧视频", "https://v.kuaishou.com/Old123xy/", "快手", "/sdcard/a.mp4", 1024, 1000L));
    // This record has the later time, 2000, and an empty title, so it should be row 0 and show the
    // fallback text.
    db.addVideoParseRecord(new VideoParseRecord(null, "", "https://v.douyin.com/AbC123xy/", "抖音", "/sdcard/b.mp4", 2048, 2000L));
    VideoParseRecordActivity activity = Robolectric.buildActivity(VideoParseRecordActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    RecyclerView list = activity.findViewById(R.id.rv_video_record);
    assertEquals(2, list.getAdapter().getItemCount());
    View row = list.findViewHolderForAdapterPosition(0).itemView;
    assertEquals("未知标题", ((TextView) row.findViewById(R.id.video_title)).getText().toString());

    row.findViewById(R.id.video_copy_url).performClick();
    // The copy puts the record's url as the first item of the primary clip.
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("https://v.douyin.com/AbC123xy/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
  }
}
