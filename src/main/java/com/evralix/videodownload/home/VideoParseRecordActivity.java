/*
 * Lists the history of parsed videos in a single column; each row shows the title, source URL,
 * date and size, plus a button that copies the URL to the clipboard. Records come from SQLHelper
 * in pages. A refresh reloads from offset zero and a load-more appends from the current list size,
 * and both write into the one records list that the adapter reads. The clipboard manager is
 * fetched in onCreateSetup and used by every row's copy handler. The first load is triggered by
 * autoRefresh at the end of initViews.
 */
package com.evralix.videodownload.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.evralix.videodownload.R;
import com.evralix.videodownload.api.SQLHelper;
import com.evralix.videodownload.api.bean.VideoParseRecord;
import com.evralix.videodownload.base.BaseActivity;
import com.evralix.videodownload.base.LinearDivider;
import com.evralix.videodownload.utils.CommonUtils;
import com.evralix.videodownload.utils.ToastUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.List;

public class VideoParseRecordActivity extends BaseActivity {
  
  /**
   * ButterKnife binds the five row views in the constructor, so the fields are ready as soon as
   * the holder exists.
   */
  class VideoParseRecordViewHolder extends RecyclerView.ViewHolder {
    public VideoParseRecordViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  
    @BindView(R.id.video_title)
    TextView title;
    @BindView(R.id.video_copy_url)
    TextView copy;
  
    @BindView(R.id.video_url)
    TextView url;
    @BindView(R.id.video_ts)
    TextView date;
    @BindView(R.id.video_size)
    TextView size;
    
  }
  
  /**
   * Keeps no data of its own and reads the activity's records list, so callers must notify it
   * after changing that list.
   */
  public class VideoParseRecordAdapter extends RecyclerView.Adapter<VideoParseRecordViewHolder> {
    
    public VideoParseRecordAdapter(Context context) {
      this.context = context;
    }
  
    @Override
    public VideoParseRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_parse_record_item, parent, false);
      VideoParseRecordViewHolder holder = new VideoParseRecordViewHolder(view);
      view.setTag(holder);
      return holder;
    }
  
    @Override
    public void onBindViewHolder(VideoParseRecordViewHolder holder, int position) {
      
      final VideoParseRecord record = records.get(position);
      
      // Null or empty titles show a fixed placeholder; setting text in both branches keeps a
      // recycled row from showing a stale title.
      if (record.getTitle() != null && !"".equals(record.getTitle())) {
        holder.title.setText(record.getTitle());
      } else {
        holder.title.setText("未知标题");
      }
  
      holder.url.setText(record.getUrl());
      holder.date.setText(CommonUtils.formatChineseDate(record.getTimestamp()));
      holder.size.setText(String.format("%s", Formatter.formatShortFileSize(context, record.getSize())));
  
      // A new listener is set on every bind, so the copy button always refers to the record now
      // shown in that row.
      holder.copy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      
        // Puts the record's original URL on the clipboard as plain text labelled OriginUrl,
        // replacing the previous clip; clipboardManager must already be set, as it is used without
        // a null check.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("OriginUrl", record.getUrl()));
        ToastUtils.showBottomToast("链接已复制");
      
      }
      });
  
    }
    
    @Override
    public int getItemCount() {
      // Reports 0 before the first load.
      return records == null ? 0 : records.size();
    }
    
    private Context context;
  
  }
  
  /**
   * Fetched once in onCreateSetup and shared by the copy handler of every row.
   */
  private ClipboardManager clipboardManager;
  
  /**
   * Refresh path: replaces the list with the records read from offset 0, notifies the adapter,
   * then stops the header animation.
   */
  private void reloadRecords() {
    
    List<VideoParseRecord> records = SQLHelper.getInstance(this).getVideoParseRecordFromIndex(0);
    
    VideoParseRecordActivity.this.records.clear();
    VideoParseRecordActivity.this.records.addAll(records);
    
    adapter.notifyDataSetChanged();
    
    refreshLayout.finishRefresh();
    
  }
  
  /**
   * Load-more path: the current size is the offset, so with 15 records shown the next read starts
   * at index 15 and its results are appended.
   */
  private void loadMoreRecords() {
    
    List<VideoParseRecord> records = SQLHelper.getInstance(this).getVideoParseRecordFromIndex(
        VideoParseRecordActivity.this.records.size());
    
    VideoParseRecordActivity.this.records.addAll(records);
    
    adapter.notifyDataSetChanged();
    
    // Called even when nothing new came back, so the footer does not stay in its loading state.
    refreshLayout.finishLoadMore();
    
  }
  
  @Override
  protected int getLayoutId() {
    return R.layout.video_record_activity;
  }
  
  @Override
  protected void onCreateSetup(Bundle savedInstanceState) {
    super.onCreateSetup(savedInstanceState);
    
    clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    
  }
  
  @Override
  protected void initViews() {
    super.initViews();
    
    mTitle.setText(R.string.video_parse_history_title);
    
    rvVideoRecords.setLayoutManager(new LinearLayoutManager(this));
    rvVideoRecords.addItemDecoration(new LinearDivider(
        this, 0, 2, ContextCompat.getColor(this, R.color.colorDivider)
    ));
    
    adapter = new VideoParseRecordAdapter(this);
    
    rvVideoRecords.setSwipeMenuCreator(swipeMenuCreator);
    rvVideoRecords.setSwipeItemMenuEnabled(true);
    rvVideoRecords.setAdapter(adapter);
    
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reloadRecords();
      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadMoreRecords();
      }
    });
    // Fires the refresh listener once, which performs the first reloadRecords.
    refreshLayout.autoRefresh();
    
  }
  
  private VideoParseRecordAdapter adapter;
  
  @BindView(R.id.page_title)
  TextView mTitle;
  @BindView(R.id.refresh_layout)
  SmartRefreshLayout refreshLayout;
  @BindView(R.id.rv_video_record)
  SwipeRecyclerView rvVideoRecords;
  
  /**
   * Created at construction and only cleared or appended, so the adapter always holds the same
   * list.
   */
  private List<VideoParseRecord> records;
  private SwipeMenuCreator swipeMenuCreator;
  
  {
    records = new ArrayList<>();
  }
  
  @OnClick(R.id.action_left)
  public void onUserNavigation(View view) {
    if (view.getId() == R.id.action_left) {
      onBackPressed();
    }
  }
  
  /**
   * Ignores a null context instead of throwing.
   */
  public static void start(Context context) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent(context, VideoParseRecordActivity.class);
    context.startActivity(intent);
  }
}
