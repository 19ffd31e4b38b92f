/*
 * Lists saved history links with a radio button per row for multi-selection and deletes the
 * selected ones after confirmation. selectedMap holds the selected list positions, which the
 * adapter both renders and edits; selectMode tracks whether the map is non-empty and decides
 * whether the delete dialog opens. The dialog receives the handler, and message 0x12378 removes
 * each selected link from HistoryStore, resets the selection and reloads the list. Tapping a row
 * body instead opens DownloadWebViewActivity on that link.
 */
package com.evralix.videodownload.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evralix.videodownload.R;
import com.evralix.videodownload.storage.HistoryStore;
import com.evralix.videodownload.dialog.DeleteConfirmDialog;
import com.evralix.videodownload.model.HistoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LinkHistroyActivity extends BaseActivity {

	@BindView(R.id.tv_page_title)
	TextView tvTitle;
	@BindView(R.id.btn_page_delete)
	ImageButton btnDelete;

	private HistoryAdapter adapter;
	private List<HistoryItem> links = new ArrayList<>();
	/**
	 * Keys are positions in links and every stored value is true, so only key presence counts;
	 * positions no longer match once the list is reloaded, which is why deletion clears the map.
	 */
	private Map<Integer, Boolean> selectedMap = new HashMap<>();
	private DeleteConfirmDialog deleteDialog;
	private boolean selectMode = false;


	@OnClick(R.id.rl_page_back)
	public void toBack() {
		finish();
	}

	@OnClick(R.id.btn_page_delete)
	public void delete() {
		if (selectMode) {
			// The dialog is built on first use and reused; each time it is shown, its count is set
			// from the number of selected positions.
			if (deleteDialog == null) {
				deleteDialog = new DeleteConfirmDialog(this, handler);
			}
			deleteDialog.show();
			deleteDialog.setDeleteCount(selectedMap.size());
		} else {
			Toast.makeText(this, "请选择你要删除的链接", Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0x12378) {
				// Each position is looked up in the current links before loadHistory replaces the
				// list, so this order of steps matters.
				Iterator<Map.Entry<Integer, Boolean>> iterator = selectedMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, Boolean> entry = iterator.next();
					Integer key = entry.getKey();
					/**删除已选择的链接**/
					HistoryStore.deleteLink(links.get(key).link);
				}
				selectedMap.clear();
				btnDelete.setImageDrawable(getResources().getDrawable(R.mipmap.img_page_delete_default));
				selectMode = false;
				loadHistory();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_act_link_histroy);
		ButterKnife.bind(this);

		initViews();
		loadHistory();
	}

	/**
	 * @Description:加载保存的历史链接
	 */
	private void loadHistory() {
		// Replaces the list reference; the adapter reads activity.links on every call, so it sees
		// the new list after the notify.
		links = HistoryStore.getLinks();
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		tvTitle.setText("链接历史记录");		
		btnDelete.setVisibility(View.VISIBLE);
		// The adapter must exist before loadHistory runs in onCreate, since that method notifies
		// it.
		adapter = new HistoryAdapter();
		adapter.activity = this;
		adapter.inflater = getLayoutInflater();
		((ListView) findViewById(R.id.lv_link_history)).setAdapter(adapter);
	}

	/**
	 * Inner, non-static class, which is why the adapter builds it with activity.new.
	 */
	class ViewHolder {
		RadioButton checkBox;
		TextView textLink;

		public ViewHolder(View view) {
			textLink = view.findViewById(R.id.tv_link);
			checkBox = view.findViewById(R.id.rb_select);
		}
	}

	private class HistoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		LinkHistroyActivity activity;

		@Override
		public int getCount() {
			return activity.links.size();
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
			ViewHolder holder;
			// Rows are recycled: the holder is created once per inflated view and read from its
			// tag afterwards, so every field below must be rebound.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_link_histroy, null);
				holder = activity.new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String link = activity.links.get(position).link;
			holder.textLink.setText(link);

			// Each bind shows whether this position is selected; the click handler flips the tag
			// instead of reading isChecked().
			holder.checkBox.setChecked(activity.selectedMap.containsKey(position));
			holder.checkBox.setTag(activity.selectedMap.containsKey(position));
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RadioButton button = (RadioButton) v;
					boolean selected = (boolean) v.getTag();// 那些true要取反
					button.setChecked(!selected);
					v.setTag(!selected);
					// Selecting adds the position and deselecting removes it if present; the
					// delete icon and selectMode then follow whether any position is still
					// selected.
					if(!selected){
						activity.selectedMap.put(position, true);
					}else{
						if(activity.selectedMap.get(position)!=null){
							activity.selectedMap.remove(position);
						}
					}
					
					if(activity.selectedMap.size()>0){
						activity.btnDelete.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_selector_page_delete));
						activity.selectMode = true;
					}else{
						activity.btnDelete.setImageDrawable(activity.getResources().getDrawable(R.mipmap.img_page_delete_default));
						activity.selectMode = false;
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The whole row, apart from the radio button, opens the link in the download
					// page.
					DownloadWebViewActivity.start(activity, activity.links.get(position).link);
				}
			});

			return convertView;
		}

	}

}
