// Stand-in for UltimateRecyclerView's VerticalDividerItemDecoration (not served here): leaves a
// gap of the given size after each item, to its right and below it.
package com.marshalchen.ultimaterecyclerview.ui.divideritemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

  private final int size;

  private VerticalDividerItemDecoration(int size) {
    this.size = size;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(0, 0, size, size);
  }

  public static class Builder {

    private int size;

    public Builder(Context context) {
    }

    /** The divider's size in px. */
    public Builder size(int px) {
      size = px;
      return this;
    }

    public VerticalDividerItemDecoration build() {
      return new VerticalDividerItemDecoration(size);
    }
  }
}
