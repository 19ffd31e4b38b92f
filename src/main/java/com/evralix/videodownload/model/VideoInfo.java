/*
 * Record of one downloaded video that DownloadWebViewActivity fills and HistoryStore saves. It is
 * Serializable, and Gson maps its fields to the snake_case names in the annotations.
 */
package com.evralix.videodownload.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoInfo implements Serializable {
	
	@SerializedName("id")
	public int id;
	@SerializedName("title")
	public String title;
	@SerializedName("path")
	public String path;
	@SerializedName("date")
    public Long date;
	@SerializedName("size")
    public long size;
	@SerializedName("long_link")
    public String longLink;
	@SerializedName("short_link")
    public String shortLink;


	public VideoInfo() {

    }

    public VideoInfo(int id, String title, String path, Long date, long size, String longLink, String shortLink) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.date = date;
        this.size = size;
        this.longLink = longLink;
        this.shortLink = shortLink;
    }

    @Override
    public String toString() {
        // Serializes the whole record with Gson, so the keys are the names given in
        // @SerializedName.
        return new Gson().toJson(this);
    }
}
