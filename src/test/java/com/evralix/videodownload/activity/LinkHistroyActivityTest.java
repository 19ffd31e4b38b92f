/*
 * Checks the link history screen, which is built from HistoryStore. save stores video records that
 * carry only a path and a page link. One test lists two links with the newest first, selects a
 * row, rebinds it, deletes it through the confirm dialog, then opens the link that remains. The
 * other shows that delete with no selection only toasts.
 */
package com.evralix.videodownload.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evralix.videodownload.R;
import com.evralix.videodownload.model.VideoInfo;
import com.evralix.videodownload.storage.HistoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkHistroyActivityTest {

    private static final String DY = "http://share.appserver.example/page/dy01.html";
    private static final String KS = "http://share.appserver.example/page/ks01.html";

    /**
     * Only path and longLink are set; the link list needs nothing else from VideoInfo.
     */
    private static void save(String link, String path) {
        VideoInfo info = new VideoInfo();
        info.path = path;
        info.longLink = link;
        HistoryStore.saveVideo(info);
    }

    @Test
    public void listsSelectsDeletesAndOpensALink() {
        save(DY, "/v/a.mp4");
        save(KS, "/v/b.mp4");
        LinkHistroyActivity activity = Robolectric.setupActivity(LinkHistroyActivity.class);
        ListView list = activity.findViewById(R.id.lv_link_history);
        // Idle lets the ListView lay out its rows before they are counted.
        Poll.idle();
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        // KS was saved second, so finding it in row 0 shows newest-first order.
        assertEquals(KS, ((TextView) newest.findViewById(R.id.tv_link)).getText().toString());

        newest.findViewById(R.id.rb_select).performClick();
        // a selected row that is bound again stays selected
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        Poll.idle();
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.rb_select)).isChecked());
        activity.findViewById(R.id.btn_page_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message only has to contain the count of selected links, 1 here.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_delete_message)).getText().toString().contains("1"));
        dialog.findViewById(R.id.btn_delete_confirm).performClick();
        Poll.idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, HistoryStore.getLinks().size());
        assertEquals(DY, HistoryStore.getLinks().get(0).link);
        // Both video records remain: deleting a link changes getLinks only.
        assertEquals(2, HistoryStore.loadAll().size());
        assertEquals(1, list.getChildCount());
        // The row click starts the download web screen with the link as EXTRA_LINK.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DY, next.getStringExtra("EXTRA_LINK"));
    }

    /**
     * With no row selected, delete must toast, open no dialog and keep the one stored link.
     */
    @Test
    public void deleteWithNothingSelectedOnlyAsks() {
        save(DY, "/v/a.mp4");
        LinkHistroyActivity activity = Robolectric.setupActivity(LinkHistroyActivity.class);
        activity.findViewById(R.id.btn_page_delete).performClick();
        Poll.idle();
        assertEquals("请选择你要删除的链接", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, HistoryStore.getLinks().size());
    }
}
