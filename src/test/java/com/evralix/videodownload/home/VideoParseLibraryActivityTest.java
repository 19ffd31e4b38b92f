/*
 * Tests the library screen over SQLHelper's parse records. launch inserts n numbered records with
 * rising times, opens the activity and idles it. pick clicks a row and fires one item of the popup
 * menu by id. The tests cover a first page of 10 with the rest loaded on scroll, and deletion from
 * both list and database. They also cover sharing to an activity registered on the shadow package
 * manager, and a guide dialog that a second launch in the same test does not show again.
 */
package com.evralix.videodownload.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evralix.videodownload.R;
import com.evralix.videodownload.api.SQLHelper;
import com.evralix.videodownload.api.bean.VideoParseRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoParseLibraryActivityTest {

  /**
   * Every record points at this one path under the files dir; no file is written there.
   */
  private final String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v.mp4").getPath();

  private VideoParseLibraryActivity launch(int records) {
    for (int n = 1; n <= records; n++) {
      // Record n gets time 1000·n ms, so with 12 records, record 12 is the newest.
      SQLHelper.getInstance(RuntimeEnvironment.getApplication()).addVideoParseRecord(new VideoParseRecord(
          null, "视频" + n, "https://v.douyin.com/AbC123x" + n + "/", "抖音", path, 2048, 1000L * n));
    }
    VideoParseLibraryActivity activity = Robolectric.buildActivity(VideoParseLibraryActivity.class).setup().get();
    // Idle drains the posted load, so the list is filled before the activity is returned.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private RecyclerView list(VideoParseLibraryActivity activity) {
    return activity.findViewById(R.id.rv_video_library);
  }

  private void pick(VideoParseLibraryActivity activity, int position, int itemId) {
    list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
    // The row click opens a popup menu; performIdentifierAction runs the chosen item as if it were
    // tapped.
    ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void showsSavedRecordsAndLoadsTheNextPage() {
    RecyclerView list = list(launch(12));
    // 12 are saved but 10 are shown: the first page holds 10.
    assertEquals(10, list.getAdapter().getItemCount());
    TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_title);
    assertEquals("视频12", title.getText().toString());

    // Scrolling past the end loads the remaining 2.
    list.scrollBy(0, 100000);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(12, list.getAdapter().getItemCount());
  }

  @Test
  public void deletesFromListAndDatabase() {
    VideoParseLibraryActivity activity = launch(3);
    pick(activity, 0, R.id.video_lib_del);
    assertEquals(2, list(activity).getAdapter().getItemCount());
    // Reading from index 0 shows the database also holds 2.
    assertEquals(2, SQLHelper.getInstance(activity).getVideoParseRecordFromIndex(0).size());
    // Row 0 was record 3, the newest, so the newest left is record 2.
    assertEquals("视频2", SQLHelper.getInstance(activity).getVideoParseRecordFromIndex(0).get(0).getTitle());
  }

  @Test
  public void sharesToTheInstalledShareScreen() throws Exception {
    ComponentName share = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType("video/*");
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    VideoParseLibraryActivity activity = launch(1);
    pick(activity, 0, R.id.video_lib_share);
    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(share, sent.getComponent());
    // The stream is the file Uri of the shared record's path.
    assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void showsTheGuideOnlyTheFirstTime() {
    launch(1);
    GuideVideoOptionPopup guide = (GuideVideoOptionPopup) ShadowDialog.getLatestDialog();
    assertTrue(guide.isShowing());
    guide.findViewById(R.id.guide_ok).performClick();
    assertFalse(guide.isShowing());

    // launch(0) adds no records; the latest dialog being the same object shows no new guide was
    // made.
    VideoParseLibraryActivity second = launch(0);
    assertSame(guide, ShadowDialog.getLatestDialog());
    // The page option control still opens a new dialog on this launch.
    second.findViewById(R.id.page_option).performClick();
    assertNotSame(guide, ShadowDialog.getLatestDialog());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
