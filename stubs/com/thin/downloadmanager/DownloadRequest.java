// Stand-in for the download manager's request (not served here): the source, headers, destination
// file and listener of one download.
package com.thin.downloadmanager;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {

  public enum Priority {
    HIGH
  }

  final Uri source;
  final Map<String, String> headers = new LinkedHashMap<>();
  Uri destination;
  DownloadStatusListener listener;

  public DownloadRequest(Uri source) {
    this.source = source;
  }

  public DownloadRequest addCustomHeader(String header, String value) {
    headers.put(header, value);
    return this;
  }

  public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
    return this;
  }

  /** The file to write, by its path. */
  public DownloadRequest setDestinationURI(Uri destination) {
    this.destination = destination;
    return this;
  }

  public DownloadRequest setPriority(Priority priority) {
    return this;
  }

  public DownloadRequest setDownloadContext(Context context) {
    return this;
  }

  public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
    this.listener = listener;
    return this;
  }
}
