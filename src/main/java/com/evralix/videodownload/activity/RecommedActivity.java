/*
 * Shows recommended videos in a two-column staggered grid with pull-to-refresh and load-more, both
 * fetching JSON by POST through Volley. fetchData parses the response's list array into UrlInfo
 * objects, replaces or extends items and moves page on, then posts MSG_UPDATE so the handler
 * creates the adapter on first use and rebinds the items. onCreate creates items before the first
 * refresh, so a later load more can append to it.
 */
package com.evralix.videodownload.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.divideritemdecoration.VerticalDividerItemDecoration;
import com.evralix.videodownload.R;
import com.evralix.videodownload.adapter.RecommendInfoAdapter;
import com.evralix.videodownload.net.JsonPostRequest;
import com.evralix.videodownload.model.UrlInfo;
import com.evralix.videodownload.utils.CommonUtils;
import com.evralix.videodownload.utils.ShareRequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecommedActivity extends BaseActivity {

	@BindView(R.id.rv_recommand_content)
	UltimateRecyclerView rvContent;
	@BindView(R.id.tv_page_title)
	TextView tvTitle;

	/**
	 * Page counter sent with load-more requests: 0 until the first refresh succeeds, then set to 1
	 * and incremented after each appended page.
	 */
	private int page;
	private StaggeredGridLayoutManager layoutManager;
	private RecommendInfoAdapter adapter;
	private List<UrlInfo> items;

	private final int MSG_UPDATE = 0x10086;
	private final int MSG_REFRESH = 0x1990;
	private final int MSG_LOAD_MORE = 0x1991;

	/**
	 * The adapter and the divider decoration are created only on the first MSG_UPDATE, so the
	 * decoration is added once; later updates just push the current items.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE) {
				if (adapter == null) {
					adapter = new RecommendInfoAdapter(items, RecommedActivity.this);
					VerticalDividerItemDecoration.Builder itemDecoration = new VerticalDividerItemDecoration.Builder(RecommedActivity.this)
							.size(4);
					rvContent.addItemDecoration(itemDecoration.build());
					rvContent.setAdapter(adapter);
				}
				adapter.setItems(items);
				adapter.notifyDataSetChanged();

			}
			super.handleMessage(msg);
		}
	};
	
	private void initViews(){
		
		tvTitle.setText("大家都在看");
		
		rvContent.setHasFixedSize(false);
		layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		rvContent.setLayoutManager(layoutManager);
		rvContent.enableLoadmore();
		rvContent.setRecylerViewBackgroundColor(Color.parseColor("#ffffff"));
		rvContent.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchData(MSG_REFRESH);
			}
		});
		rvContent.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, int maxLastVisiblePosition) {
				fetchData(MSG_LOAD_MORE);
			}
		});
	}

	private void fetchData(final int msgType) {
		// A refresh sends the base parameters, while a load more also passes the current page.
		// Example: after a refresh page is 1, so the next load more sends 1 and then sets page to
		// 2.
		Map<String, String> param = null;
		if (msgType == MSG_REFRESH) {
			param = ShareRequestParams.getVideoShareParams();
		} else {
			param = ShareRequestParams.getVideoShareParamsWithCallback(page);
		}

		// Each call builds a new request queue.
		Volley.newRequestQueue(this).add(new JsonPostRequest(Request.Method.POST, "http://share.appserver.example/sendu.jsp", param,
				new Response.Listener<JSONObject>() {
					// A refresh replaces the items and goes on from page 1; a load more appends.
					@Override
					public void onResponse(JSONObject response) {
						// The spinner is stopped before parsing, so a response without a list
						// array still ends the refresh.
						rvContent.setRefreshing(false);
						if (response.optJSONArray("list") == null)
							return;
						List<UrlInfo> list = CommonUtils.gson.fromJson(response.optJSONArray("list").toString(),
								new TypeToken<List<UrlInfo>>() {}.getType());
						if (msgType == MSG_REFRESH) {
							items = list;
							page = 1;
						} else {
							items.addAll(list);
							page++;
						}
						handler.sendEmptyMessage(MSG_UPDATE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error only the spinner stops; items and page keep their values.
						rvContent.setRefreshing(false);
					}
				}));
	}

	private void refreshData(){
		fetchData(MSG_REFRESH);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_act_recommed);
		ButterKnife.bind(this);
		
		items = new ArrayList<>();
		
		initViews();
		refreshData();
	}

	/** 返回键 **/
	@OnClick(R.id.rl_page_back)
	public void toBack() {
		finish();
	}

}
