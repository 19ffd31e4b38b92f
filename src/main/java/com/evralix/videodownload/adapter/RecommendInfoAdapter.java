/*
 * Binds a list of UrlInfo items into RecyclerView cells. onCreateViewHolder inflates
 * item_recommend_info, and Holder looks up its image and text views once. onBindViewHolder fills
 * those views and wires the click, which turns the UrlInfo into a VideoInfo for VideoPlayActivity.
 * The list is held by reference, and setItems only swaps it without notifying the adapter, so the
 * caller has to call a notify method afterwards.
 */
package com.evralix.videodownload.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evralix.videodownload.R;
import com.evralix.videodownload.activity.VideoPlayActivity;
import com.evralix.videodownload.model.UrlInfo;
import com.evralix.videodownload.model.VideoInfo;

import java.util.List;

/**
 * A cell per shared video with its cover and title; a tap plays it, offering its download.
 */
public class RecommendInfoAdapter extends RecyclerView.Adapter<RecommendInfoAdapter.Holder> {

    private List<UrlInfo> items;
    private Context context;

    public RecommendInfoAdapter(List<UrlInfo> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<UrlInfo> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_recommend_info, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // info is final so the click listener below can read it; each bind replaces the listener,
        // so a recycled cell opens its current item.
        final UrlInfo info = items.get(position);
        Glide.with(context).load(info.getUrlCover()).into(holder.cover);
        holder.title.setText(info.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the UrlInfo fields: title to title, the video URL to path, and the source
                // URL to longLink.
                VideoInfo video = new VideoInfo();
                video.title = info.getTitle();
                video.path = info.getUrlVideo();
                video.longLink = info.getUrlSrc();
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("extra_video", video);
                // extra_to_recommend is always true for launches from this list.
                intent.putExtra("extra_to_recommend", true);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list from the constructor or setItems would throw here, since the list is used as
        // given.
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
