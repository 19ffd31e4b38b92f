// Stand-in for SmartRefreshLayout 1.x (not served here): a layout around one RecyclerView that
// refreshes on a pull down at the list's top and on autoRefresh(), and loads more at the list's
// end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

  /** How far (in dp) a finger must pull the list down at its top, or up at its end. */
  private static final int PULL_DP = 48;

  private OnRefreshListener refreshListener;
  private OnLoadMoreListener loadMoreListener;
  // One refresh runs until finishRefresh(), one load until finishLoadMore().
  private boolean refreshing;
  private boolean loading;

  private float downY;
  private boolean downAtTop;
  private boolean downAtEnd;

  public SmartRefreshLayout(Context context) {
    this(context, null);
  }

  public SmartRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    refreshListener = listener;
  }

  public void setOnLoadMoreListener(OnLoadMoreListener listener) {
    loadMoreListener = listener;
  }

  /** Refreshes from the main looper, once the current work (such as onCreate) is done. */
  public void autoRefresh() {
    new Handler(Looper.getMainLooper()).post(this::refresh);
  }

  public void finishRefresh() {
    refreshing = false;
  }

  public void finishLoadMore() {
    loading = false;
  }

  private void refresh() {
    if (refreshing || refreshListener == null) {
      return;
    }
    refreshing = true;
    refreshListener.onRefresh(this);
  }

  private void loadMore() {
    if (loading || refreshing || loadMoreListener == null) {
      return;
    }
    loading = true;
    loadMoreListener.onLoadMore(this);
  }

  @Override
  public void onViewAdded(View child) {
    super.onViewAdded(child);
    if (child instanceof RecyclerView) {
      ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView list, int dx, int dy) {
          if (dy > 0 && !list.canScrollVertically(1)) {
            loadMore();
          }
        }
      });
    }
  }

  /** Watches each gesture without taking it from the list. */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    View list = getChildCount() > 0 ? getChildAt(0) : null;
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downY = event.getY();
      downAtTop = list == null || !list.canScrollVertically(-1);
      downAtEnd = list == null || !list.canScrollVertically(1);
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
