// Stand-in for the download manager's request (not served here): the source, headers, destination
// file and listener of one download.
package com.c.a;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class c_2 {

  public enum a_2 {
    HIGH
  }

  final Uri source;
  final Map<String, String> headers = new LinkedHashMap<>();
  Uri destination;
  e listener;

  public c_2(Uri source) {
    this.source = source;
  }

  public c_2 a(String header, String value) {
    headers.put(header, value);
    return this;
  }

  public c_2 a(com.c.a.a_2 retryPolicy) {
    return this;
  }

  /** The file to write, by its path. */
  public c_2 a(Uri destination) {
    this.destination = destination;
    return this;
  }

  public c_2 a(a_2 priority) {
    return this;
  }

  public c_2 a(Context context) {
    return this;
  }

  public c_2 a(e listener) {
    this.listener = listener;
    return this;
  }
}
