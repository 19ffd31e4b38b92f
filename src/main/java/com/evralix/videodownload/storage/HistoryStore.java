package com.evralix.videodownload.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.evralix.videodownload.VDApplication;
import com.evralix.videodownload.model.HistoryItem;
import com.evralix.videodownload.model.VideoInfo;
import com.evralix.videodownload.utils.CommonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;

/**
 * Saved videos and the link history, each kept newest first as a Gson JSON list in the app's
 * SharedPreferences.
 */
public class HistoryStore {

	private static final String KEY_VIDEOS = "videos";
	private static final String KEY_LINKS = "links";

	private static SharedPreferences prefs() {
		return VDApplication.getContext().getSharedPreferences("history_store", Context.MODE_PRIVATE);
	}

	/** Saves the record (replacing one with the same path) and records its page link. */
	public static synchronized void saveVideo(VideoInfo info) {
		remove(info.path);
		List<VideoInfo> videos = loadAll();
		videos.add(0, info);
		prefs().edit().putString(KEY_VIDEOS, CommonUtils.gson.toJson(videos)).apply();
		if (info.longLink != null) {
			deleteLink(info.longLink);
			List<HistoryItem> links = getLinks();
			links.add(0, new HistoryItem(info.longLink));
			prefs().edit().putString(KEY_LINKS, CommonUtils.gson.toJson(links)).apply();
		}
	}

	public static synchronized List<VideoInfo> loadAll() {
		return CommonUtils.gson.fromJson(prefs().getString(KEY_VIDEOS, "[]"),
				new TypeToken<List<VideoInfo>>() {}.getType());
	}

	/** Removes the record of the video saved at path; the file itself is left alone. */
	public static synchronized void remove(String path) {
		List<VideoInfo> videos = loadAll();
		for (Iterator<VideoInfo> it = videos.iterator(); it.hasNext(); ) {
			if (path.equals(it.next().path)) it.remove();
		}
		prefs().edit().putString(KEY_VIDEOS, CommonUtils.gson.toJson(videos)).apply();
	}

	public static synchronized List<HistoryItem> getLinks() {
		return CommonUtils.gson.fromJson(prefs().getString(KEY_LINKS, "[]"),
				new TypeToken<List<HistoryItem>>() {}.getType());
	}

	/** Removes the link from the link history only; saved videos stay. */
	public static synchronized void deleteLink(String link) {
		List<HistoryItem> links = getLinks();
		for (Iterator<HistoryItem> it = links.iterator(); it.hasNext(); ) {
			if (link.equals(it.next().link)) it.remove();
		}
		prefs().edit().putString(KEY_LINKS, CommonUtils.gson.toJson(links)).apply();
	}
}
