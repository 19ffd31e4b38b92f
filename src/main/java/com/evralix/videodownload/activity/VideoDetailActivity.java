/*
 * Shows the downloaded videos kept in HistoryStore as a list whose rows can be ticked for deletion
 * or tapped to play. reloadData replaces videoList and notifies the adapter, which reads videoList
 * and selectedItems straight from the activity. Ticking a row records its position in
 * selectedItems and updates the delete button's icon and hasSelection. Pressing delete with a
 * selection opens DeleteConfirmDialog, which messages the handler. The handler removes each
 * selected record and its file, then posts a DeleteEvent that this activity itself receives
 * through EventBus to reload the list.
 */
package com.evralix.videodownload.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.tencent.stat.StatService;
import com.evralix.videodownload.R;
import com.evralix.videodownload.storage.HistoryStore;
import com.evralix.videodownload.dialog.DeleteConfirmDialog;
import com.evralix.videodownload.model.DeleteEvent;
import com.evralix.videodownload.model.VideoInfo;
import com.evralix.videodownload.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDetailActivity extends BaseActivity {

    @BindView(R.id.tv_page_title) TextView tvTitle;
    @BindView(R.id.btn_page_delete)
    ImageButton btnDelete;


    private DeleteConfirmDialog deleteDialog;
    private VideoListAdapter adapter;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * the main thread, and its message handling may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // sent by the delete confirm dialog once the user confirms
            if (msg.what == 74616) {
                // Keys are list positions, so every lookup must run against the same videoList the
                // ticks were made on; the list is only swapped afterwards, when the DeleteEvent
                // below comes back to onMessageDelte.
                for (Map.Entry<Integer,Boolean> item:selectedItems.entrySet()){
                    HistoryStore.remove(videoList.get(item.getKey()).path);
                    File file = new File(videoList.get(item.getKey()).path);
                    StorageUtils.deleteFile(file);
                }
                // Clearing the ticks and resetting the icon and hasSelection returns the delete
                // button to the state where a press only shows the choose-a-video toast.
                selectedItems.clear();
                btnDelete.setImageDrawable(getResources().getDrawable(R.mipmap.img_page_delete_default));
                hasSelection = false;
                // The list is not reloaded here; the event reaches onMessageDelte on the main
                // thread, which reloads from HistoryStore.
                EventBus.getDefault().post(new DeleteEvent());
            }
        }
    };

    private int index = 0;
    private List<VideoInfo> videoList = new ArrayList<>();
    /**
     * Only the key set matters: put always stores true and unticking removes the key, so
     * containsKey is the selection test.
     */
    private Map<Integer,Boolean> selectedItems = new HashMap<>(); //用于保存被选中要删除的item id
    /**
     * Kept in step with selectedItems being non-empty by the row click listener and the delete
     * handler; delete() reads it to choose between the dialog and the toast.
     */
    private boolean hasSelection = false;

    /**
     * Must run before reloadData, since reloadData notifies the adapter created here; the adapter
     * gets the activity reference because it reads videoList and selectedItems through it.
     */
    private void initView() {
        tvTitle.setText("已下载视频");
        btnDelete.setVisibility(View.VISIBLE);
        adapter = new VideoListAdapter();
        adapter.activity = this;
        adapter.context = this;
        adapter.inflater = getLayoutInflater();
        ((ListView) findViewById(R.id.lv_video_list)).setAdapter(adapter);
    }


    /**
     * Replaces the list object rather than filling it; the adapter still sees the new rows because
     * it reads activity.videoList on every getCount and getView.
     */
    private void reloadData() {
        videoList = HistoryStore.loadAll();
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_video_detail);
        ButterKnife.bind(this);

        // Registered before the first load and unregistered in onDestroy, so DeleteEvents posted
        // by the handler reload the list while the activity exists.
        EventBus.getDefault().register(this);

        initView();
        reloadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageDelte(DeleteEvent event) {
        reloadData();
    }

    @OnClick(R.id.iv_page_back)
    public void toBack() {
        finish();
    }

    /**
     * The dialog is built once with the handler and reused; its count is set on each press from
     * the current selection size, e.g. three ticked rows give a count of three.
     */
    @OnClick(R.id.btn_page_delete)
    public void delete() {
        if (hasSelection) {
            if (deleteDialog == null) {
                deleteDialog = new DeleteConfirmDialog(this, handler);
            }
            deleteDialog.show();
            deleteDialog.setDeleteCount(selectedItems.size());
        } else {
            Toast.makeText(this, "请选择你要删除的视频", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps no data of its own; rows and clicks are resolved by position against
     * activity.videoList rather than through getItem.
     */
    private class VideoListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        VideoDetailActivity activity;

        @Override
        public int getCount() {
            return activity.videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            VideoItemHolder holder;
            // Row views are recycled: a new view gets a holder stored in its tag, and a recycled
            // one reuses that holder, so every field below must be rebound for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_video_detail_local, null);
                // VideoItemHolder is an inner class of the activity, so it is created through the
                // activity instance.
                holder = activity.new VideoItemHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (VideoItemHolder) convertView.getTag();
            }

            VideoInfo info = activity.videoList.get(position);
            Glide.with(context).load(new File(info.path))
                    .into(holder.icon);
            holder.title.setText(info.title);
            holder.size.setText(StorageUtils.formatSize(info.size));
            Log.e("==isCheck==",holder.selectBox.isChecked() +"opo");
            // Every bind shows this position's own selection, so a recycled row never carries
            // over the tick of the row that last used it, and a ticked row stays ticked.
            holder.selectBox.setChecked(activity.selectedItems.containsKey(position));
            // The tag carries the row's selected state for the click listener, because clicking a
            // checked RadioButton cannot clear it; the listener reads this tag instead of
            // isChecked.
            holder.selectBox.setTag(activity.selectedItems.containsKey(position));
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // By the time this runs the click has already checked the button, so the tag,
                    // not the button, gives the state before the click: tag false becomes true and
                    // the position is added, tag true becomes false and the position is removed.
                    RadioButton check = (RadioButton) v;
                    boolean isChecked = (boolean) v.getTag();
                    check.setChecked(!isChecked);
                    isChecked = !isChecked;
                    v.setTag(isChecked);
                    if(isChecked){
                        activity.selectedItems.put(position,true);
                    }else{
                        if(activity.selectedItems.get(position) != null){
                            activity.selectedItems.remove(position);
                        }
                    }

                    // The delete icon and hasSelection follow the whole map, not this row, so
                    // unticking one of two ticked rows keeps the active icon.
                    if (activity.selectedItems.size()>0) {
                        activity.btnDelete.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_selector_page_delete));
                        activity.hasSelection = true;
                    } else {
                        activity.btnDelete.setImageDrawable(activity.getResources().getDrawable(R.mipmap.img_page_delete_default));
                        activity.hasSelection = false;
                    }
                }
            });
            // Tapping the row body, outside the radio button, logs a stats event and opens the
            // player with this position's VideoInfo as a serializable extra under the key the
            // player reads.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatService.trackCustomEvent(activity, "VIDEO_ITEM_CLICK");
                    Intent i = new Intent(activity, VideoPlayActivity.class);
                    i.putExtra("extra_video", activity.videoList.get(position));
                    activity.startActivity(i);
                }
            });
            Log.e("==isCheck==",holder.selectBox.isChecked() +"opo1");
            return convertView;
        }
    }

    /**
     * Caches the four child views of one row so recycled rows skip the findViewById lookups.
     */
    class VideoItemHolder {
        public VideoItemHolder(View rootView) {
            icon = rootView.findViewById(R.id.iv_icon);
            title = rootView.findViewById(R.id.tv_title);
            selectBox = rootView.findViewById(R.id.rb_select);
            size = rootView.findViewById(R.id.tv_size);
        }

        ImageView icon;
        TextView title;
        RadioButton selectBox;
        TextView size;
    }
}
