/*
 * Checks that the recommend screen loads its first page from the StandInServer and appends the
 * next page when scrolled to the end.
 */
package com.evralix.videodownload.activity;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evralix.videodownload.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecommedActivityTest {

    @Test
    public void loadsTheFirstPageThenTheNextAtTheEnd() throws Exception {
        StandInServer.ensureRunning();
        RecommedActivity activity = Robolectric.setupActivity(RecommedActivity.class);
        RecyclerView list = ((UltimateRecyclerView) activity.findViewById(R.id.rv_recommand_content)).getRecyclerView();
        // The adapter may be null until the response is handled, hence the null check; the first
        // page holds 4 items.
        Poll.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        Poll.idle();
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        assertEquals("湖边的日落", title.getText().toString());

        // Scrolling far past the end triggers the load of more items, taking the count from 4 to
        // 6.
        list.scrollBy(0, 100000);
        Poll.until(() -> list.getAdapter().getItemCount() == 6);
    }
}
