package com.evralix.videodownload.model;

/**
 * One entry of the link history: a page link a video was saved from.
 */
public class HistoryItem {

	public String link;

	public HistoryItem(String link) {
		this.link = link;
	}
}
