// Stand-in for the download manager's listener (not served here); called on the main thread.
package com.c.a;

public interface e {
  /** The file is complete. */
  void a(int id);

  /** Failed: errorCode is the HTTP status, or -1 when the connection or the file failed. */
  void a(int id, int errorCode, String message);

  /** progress is 0..100 (0 while the total is unknown, when total is -1). */
  void a(int id, long total, long downloaded, int progress);
}
