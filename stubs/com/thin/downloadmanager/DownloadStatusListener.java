// Stand-in for the download manager's listener (not served here); called on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {
  /** The file is complete. */
  void onDownloadComplete(int id);

  /** Failed: errorCode is the HTTP status, or -1 when the connection or the file failed. */
  void onDownloadFailed(int id, int errorCode, String message);

  /** progress is 0..100 (0 while the total is unknown, when total is -1). */
  void onProgress(int id, long total, long downloaded, int progress);
}
