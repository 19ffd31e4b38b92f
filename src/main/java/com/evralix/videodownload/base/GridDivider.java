package com.evralix.videodownload.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same spacing between the cells of a grid, across and down; the outer edges get none.
 */
public class GridDivider extends RecyclerView.ItemDecoration {

    private final int spacing;

    private GridDivider(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int column = position % spanCount;
        // Every cell gives up the same width: e.g. two columns, 30 px, left cell 0 | 15, right 15 | 0.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position < spanCount ? 0 : spacing;
    }

    public static class Builder {

        private int spacing;

        public Builder(Context context) {
        }

        /** The spacing in pixels. */
        public Builder setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public GridDivider build() {
            return new GridDivider(spacing);
        }
    }
}
