// Stand-in for UltimateRecyclerView (not served here): a SwipeRefreshLayout around a RecyclerView,
// built in code, that refreshes on a pull down at the list's top and loads more at its end.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UltimateRecyclerView extends FrameLayout {

  public interface OnLoadMoreListener {
    void loadMore(int itemsCount, int maxLastVisiblePosition);
  }

  /** How far (in dp) a finger must pull the list down at its top, or up at its end. */
  private static final int PULL_DP = 48;

  private final SwipeRefreshLayout swipe;
  private final RecyclerView list;
  private SwipeRefreshLayout.OnRefreshListener refreshListener;
  private OnLoadMoreListener loadMoreListener;
  private boolean loadMoreEnabled;
  // One load runs until the adapter's data changes or setRefreshing(false).
  private boolean loading;

  private float downY;
  private boolean downAtTop;
  private boolean downAtEnd;

  private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      loading = false;
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      loading = false;
    }
  };

  public UltimateRecyclerView(Context context) {
    this(context, null);
  }

  public UltimateRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    list = new RecyclerView(context);
    list.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView view, int dx, int dy) {
        if (dy > 0 && !view.canScrollVertically(1)) {
          loadMore();
        }
      }
    });
    swipe = new SwipeRefreshLayout(context);
    // Only shows the spinner; the pull is read in dispatchTouchEvent.
    swipe.setEnabled(false);
    swipe.addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    addView(swipe, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  /** The list inside, for tests that look at or scroll its rows. */
  public RecyclerView getRecyclerView() {
    return list;
  }

  public void setHasFixedSize(boolean hasFixedSize) {
    list.setHasFixedSize(hasFixedSize);
  }

  public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
    list.setLayoutManager(layoutManager);
  }

  public void enableLoadmore() {
    loadMoreEnabled = true;
  }

  public void setRecylerViewBackgroundColor(int color) {
    list.setBackgroundColor(color);
  }

  public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
    refreshListener = listener;
  }

  public void setOnLoadMoreListener(OnLoadMoreListener listener) {
    loadMoreListener = listener;
  }

  public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
    list.addItemDecoration(decoration);
  }

  public void setAdapter(RecyclerView.Adapter adapter) {
    if (list.getAdapter() != null) {
      list.getAdapter().unregisterAdapterDataObserver(dataObserver);
    }
    if (adapter != null) {
      adapter.registerAdapterDataObserver(dataObserver);
    }
    list.setAdapter(adapter);
    loading = false;
  }

  /** true shows the spinner; false hides it and ends a refresh or a load more. */
  public void setRefreshing(boolean refreshing) {
    swipe.setRefreshing(refreshing);
    if (!refreshing) {
      loading = false;
    }
  }

  private void refresh() {
    if (swipe.isRefreshing() || refreshListener == null) {
      return;
    }
    swipe.setRefreshing(true);
    refreshListener.onRefresh();
  }

  private void loadMore() {
    RecyclerView.Adapter adapter = list.getAdapter();
    if (!loadMoreEnabled || loading || loadMoreListener == null || adapter == null) {
      return;
    }
    loading = true;
    // At the end the last row is the last one visible.
    loadMoreListener.loadMore(adapter.getItemCount(), adapter.getItemCount() - 1);
  }

  /** Watches each gesture without taking it from the list. */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downY = event.getY();
      downAtTop = !list.canScrollVertically(-1);
      downAtEnd = !list.canScrollVertically(1);
    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      float pulled = event.getY() - downY;
      float min = PULL_DP * getResources().getDisplayMetrics().density;
      if (pulled > min && downAtTop) {
        refresh();
      } else if (-pulled > min && downAtEnd) {
        loadMore();
      }
    }
    super.dispatchTouchEvent(event);
    // Claims the gesture even over an empty list, so its end reaches this layout.
    return true;
  }
}
