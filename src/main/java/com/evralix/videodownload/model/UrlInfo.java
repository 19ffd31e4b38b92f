/*
 * Holds one recommended entry that Gson parses from the JSON list, mapping the keys url_src,
 * url_video, url_cover and title onto private fields that are read only through getters.
 */
package com.evralix.videodownload.model;

import com.google.gson.annotations.SerializedName;

public class UrlInfo {

	/** 源页面地址 **/
	@SerializedName("url_src")
	private String urlSrc;
	/** 视频地址 **/
	@SerializedName("url_video")
	private String urlVideo;
	@SerializedName("url_cover")
	private String urlCover;
	@SerializedName("title")
	private String title;

	public String getUrlSrc() {
		return urlSrc;
	}

	public String getUrlVideo() {
		return urlVideo;
	}

	public String getUrlCover() {
		return urlCover;
	}

	public String getTitle() {
		return title;
	}

}
