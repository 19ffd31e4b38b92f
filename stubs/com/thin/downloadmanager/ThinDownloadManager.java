// Stand-in for the download manager (not served here): downloads a request's source over HTTP into
// its destination file on a worker thread and reports to its listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

  private static final AtomicInteger lastId = new AtomicInteger();

  private final Handler main = new Handler(Looper.getMainLooper());

  /** Starts the download and returns its id. */
  public int add(final DownloadRequest request) {
    final int id = lastId.incrementAndGet();
    new Thread(() -> download(id, request), "download-" + id).start();
    return id;
  }

  private void download(int id, DownloadRequest request) {
    final DownloadStatusListener listener = request.listener;
    File file = null;
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(request.source.toString()).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      for (Map.Entry<String, String> header : request.headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      final int status = connection.getResponseCode();
      if (status / 100 != 2) {
        report(listener, () -> listener.onDownloadFailed(id, status, "HTTP " + status));
        return;
      }
      final long total = connection.getContentLength();
      // Set only now, so a failure before writing leaves an older file alone.
      file = new File(request.destination.getPath());
      File folder = file.getParentFile();
      if (folder != null) {
        folder.mkdirs();
      }
      try (InputStream in = connection.getInputStream();
           OutputStream out = new FileOutputStream(file)) {
        byte[] buffer = new byte[8192];
        long downloaded = 0;
        int reported = -1;
        int count;
        while ((count = in.read(buffer)) != -1) {
          out.write(buffer, 0, count);
          downloaded += count;
          final int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
          if (progress != reported) {
            reported = progress;
            final long done = downloaded;
            report(listener, () -> listener.onProgress(id, total, done, progress));
          }
        }
      }
      report(listener, () -> listener.onDownloadComplete(id));
    } catch (final Exception failure) {
      if (file != null) {
        file.delete();
      }
      report(listener, () -> listener.onDownloadFailed(id, -1, String.valueOf(failure)));
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private void report(DownloadStatusListener listener, Runnable call) {
    if (listener != null) {
      main.post(call);
    }
  }
}
