/*
 * Shows locally saved parsed videos as a two-column grid of inline players, filled page by page
 * from SQLHelper records. A pull-to-refresh reloads from offset zero, and a load-more appends from
 * the current list size. Both write into the one records list that the adapter reads, then notify
 * it. Tapping a tile opens a menu that can share the file through another app's send activity, or
 * delete the record from both the database and the list. A guide popup shows once per app version
 * after the first non-empty load, and again whenever the page option is tapped.
 */
package com.evralix.videodownload.home;

import jonathanfinerty.once.Once;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.evralix.videodownload.R;
import com.evralix.videodownload.api.SQLHelper;
import com.evralix.videodownload.api.bean.VideoParseRecord;
import com.evralix.videodownload.base.BaseActivity;
import com.evralix.videodownload.base.GridDivider;
import com.evralix.videodownload.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoParseLibraryActivity extends BaseActivity {
  
  /**
   * Holds one grid tile; ButterKnife fills the four views from the item layout as soon as the
   * holder is built.
   */
  class VideoParseLibraryViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.video_player)
    JZVideoPlayerStandard player;
    @BindView(R.id.video_ts)
    TextView date;
    @BindView(R.id.video_size)
    TextView size;
    @BindView(R.id.video_title)
    TextView title;
    
    public VideoParseLibraryViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }
  
  /**
   * Keeps no data of its own and reads the activity's records list directly, so every change to
   * that list must be followed by a notify call on this adapter.
   */
  public class VideoParseLibraryAdapter extends RecyclerView.Adapter<VideoParseLibraryViewHolder> {
    
    public VideoParseLibraryAdapter(Context context) {
      this.context = context;
    }
    
    @Override
    public VideoParseLibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_parse_library_item, parent, false);
      VideoParseLibraryViewHolder holder = new VideoParseLibraryViewHolder(view);
      // Tagging the root view with its holder lets code that has only the view get back to the
      // holder.
      view.setTag(holder);
      return holder;
    }
    
    @Override
    public void onBindViewHolder(final VideoParseLibraryViewHolder holder, int position) {
      
      final VideoParseRecord record = records.get(position);
      
      // A null or empty title falls back to a fixed placeholder label; setting text in both
      // branches keeps a recycled tile from showing the previous item's title.
      if (record.getTitle() != null && !"".equals(record.getTitle())) {
        holder.title.setText(record.getTitle());
      } else {
        holder.title.setText("未知标题");
      }
      
      // Points the player at the local file path with an empty title; the source is the saved
      // file, not a network URL.
      holder.player.setUp(record.getPath(), 0, "");
  
      // Glide decodes the thumbnail from the same local file and draws it into the player's
      // thumbnail view.
      Glide.with(context).load(Uri.fromFile(new File(record.getPath())))
          .into(holder.player.thumbImageView);
      
      holder.date.setText(CommonUtils.formatChineseDate(record.getTimestamp()));
      holder.size.setText(Formatter.formatShortFileSize(context, record.getSize()));
      
      // The listener captures this record and holder; the list position is read again at click
      // time rather than reusing the bind-time position.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          
          PopupMenu popupMenu = new PopupMenu(context, view);
          
          popupMenu.inflate(R.menu.video_library_item_option);
          popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              if (item.getItemId() == R.id.video_lib_share) {
                // Shares only to an activity whose class name contains this fixed string; if no
                // installed app exposes one, nothing happens.
                shareRecord(record, "com.tencent.mm.ui.tools.ShareImgUI");
              } else if (item.getItemId() == R.id.video_lib_del) {
                // The database row is deleted first; if the holder has no adapter position at that
                // moment, the row is gone but the tile stays until the next refresh.
                SQLHelper.getInstance(context).deleteVideoParseRecord(record);
                // Earlier removals shift items, so look up where this one is now.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                  records.remove(currentPosition);
                  notifyItemRemoved(currentPosition);
                }
              }
              // Returning false reports the click as not consumed by this listener.
              return false;
            }
          });
          popupMenu.show();
          
        }
      });
      
    }
    
    @Override
    public int getItemCount() {
      // Returns 0 while no records are loaded.
      return records == null ? 0 : records.size();
    }
    
    private Context context;
  
  }
  
  // Sends the video file to the first activity whose class name contains the given name.
  private void shareRecord(final VideoParseRecord record, String packageName) {
    // The bare video send intent is used first only to ask which activities can receive it; the
    // stream and the target are added once a match is found.
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("video/*");
    
    PackageManager pMgr = getPackageManager();
    List<ResolveInfo> list = pMgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    // No receivers, or no receiver with a matching class name, both end silently without starting
    // anything.
    if (list.isEmpty()) {
      return;
    }
    boolean listed = false;
    for (ResolveInfo info : list) {
      if (info.activityInfo.name.contains(packageName)) {
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(record.getPath())));
        intent.setPackage(info.activityInfo.packageName);
        // Setting the explicit component sends straight to that one activity, with no chooser
        // shown.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        listed = true;
        break;
      }
    }
    if (!listed) {
      return;
    }
    startActivity(intent);
  }
  
  /**
   * Created lazily and shared by the first-load guide and the page option button, so both show the
   * same instance.
   */
  private GuideVideoOptionPopup guidePopup;
  
  /**
   * Refresh path: replaces the whole list with the records read from offset 0, then notifies the
   * adapter and ends the refresh.
   */
  private void reloadRecords() {
    
    List<VideoParseRecord> records = SQLHelper.getInstance(this).getVideoParseRecordFromIndex(0);
    
    VideoParseLibraryActivity.this.records.clear();
    VideoParseLibraryActivity.this.records.addAll(records);
    
    adapter.notifyDataSetChanged();
    
    // The refresh header keeps its loading state until finishRefresh is called.
    refreshLayout.finishRefresh();
  
    // Once keys this flag to the current app version, so after an update the guide appears again
    // on the next non-empty load; an empty library never triggers it.
    if (this.records.size() > 0 && !Once.beenDone(Once.THIS_APP_VERSION, "tag_guide")) {
      if (guidePopup == null) {
        guidePopup = new GuideVideoOptionPopup(this);
      }
      guidePopup.show();
    
      // Marked done right after showing, so later refreshes in the same version skip it even if
      // the popup was closed at once.
      Once.markDone("tag_guide");
    }
    
  }
  
  /**
   * Uses the current list size as the offset; for example, with 20 records loaded it reads from
   * index 20 and appends the results, and an empty result leaves the list unchanged.
   */
  private void loadMoreRecords() {
    
    List<VideoParseRecord> records = SQLHelper.getInstance(this).getVideoParseRecordFromIndex(
        VideoParseLibraryActivity.this.records.size());
    
    VideoParseLibraryActivity.this.records.addAll(records);
    
    adapter.notifyDataSetChanged();
    
    // Ends the load-more footer whether or not new records arrived.
    refreshLayout.finishLoadMore();
    
  }
  
  @Override
  protected int getLayoutId() {
    return R.layout.video_parse_library_activity;
  }
  
  @Override
  protected void onCreateSetup(Bundle savedInstanceState) {
    super.onCreateSetup(savedInstanceState);
    
    // Replace the VM policy so file:// URIs can be handed to other apps.
    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());
    builder.detectFileUriExposure();
    
  }
  
  @Override
  protected void initViews() {
    super.initViews();
    
    mTitle.setText(R.string.video_library_title);
    
    // Two columns, with the divider adding a spacing of 30 between tiles.
    rvVideoLibrary.setLayoutManager(new GridLayoutManager(this, 2));
    rvVideoLibrary.addItemDecoration(new GridDivider.Builder(this)
        .setSpacing(30)
        .build()
    );
    
    adapter = new VideoParseLibraryAdapter(this);
    
    rvVideoLibrary.setAdapter(adapter);
    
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
    // Starts a refresh in code, which fires onRefresh and so performs the first reloadRecords.
    refreshLayout.autoRefresh();
    
  }
  
  private VideoParseLibraryAdapter adapter;
  
  @BindView(R.id.page_title)
  TextView mTitle;
  
  @BindView(R.id.refresh_layout)
  SmartRefreshLayout refreshLayout;
  @BindView(R.id.rv_video_library)
  RecyclerView rvVideoLibrary;
  
  /**
   * The single list the adapter reads; it is created once and only cleared, appended or trimmed,
   * never replaced, so the adapter keeps the same reference.
   */
  private List<VideoParseRecord> records;
  
  {
    records = new ArrayList<>();
  }
  
  /**
   * Back closes the screen; the page option button reopens the guide popup at any time, regardless
   * of the Once flag.
   */
  @OnClick({R.id.action_left, R.id.page_option})
  public void onUserNavigation(View view) {
    if (view.getId() == R.id.action_left) {
      onBackPressed();
    } else if (view.getId() == R.id.page_option) {
  
      if (guidePopup == null) {
        guidePopup = new GuideVideoOptionPopup(this);
      }
      guidePopup.show();
      
    }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // Releases every player when the screen leaves the foreground, so no video keeps playing
    // behind other screens.
    JZVideoPlayer.releaseAllVideos();
  }
  
  /**
   * A null context is ignored instead of throwing.
   */
  public static void start(Context context) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent(context, VideoParseLibraryActivity.class);
    context.startActivity(intent);
  }
}
