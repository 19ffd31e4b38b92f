/*
 * Lists media file extensions with their MIME types, where JPG and JPEG share image/jpeg, and asks
 * a web server for the content type of a URL. Every failure or unsupported URI comes back as an
 * empty string.
 */
package com.evralix.videodownload.utils;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public enum MediaType {

    PNG(".png", "image/png"), JPG(".jpg", "image/jpeg"), MP4(".mp4", "video/mp4"), JPEG(".jpeg", "image/jpeg");

    final String extension;
    final String mimeType;

    MediaType(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }

    public static String getContentType(String uri) {
        // The "http" prefix also accepts https; any other scheme or null returns "".
        if (uri != null && uri.startsWith("http")) {
            try {
                // getContentType makes the network request and reads the Content-Type header,
                // which can be null when the server sends none, so callers must run this off the
                // main thread.
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                String contentType = connection.getContentType();
                connection.disconnect();
                return contentType;
            } catch (Exception e) {
                Log.e("web-view", e.getMessage());
                return "";
            }
        }
        return "";
    }

}
