package com.evralix.videodownload.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;
import java.util.Locale;

public class StorageUtils {

    /**
     * The app's external files folder; the screens keep their downloads in its video_download.
     */
    public static File getStorageDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * A readable size: bytes below 1 KB, else one decimal with KB, MB or GB, e.g. "1.2 MB".
     */
    public static String formatSize(long size) {
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * Offers the video to other apps through ACTION_SEND: a web address as text, a file as its
     * file:// link, with the VM policy replaced as the library screen does so that the link may
     * leave the app.
     */
    public static void shareVideo(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (path.startsWith("http")) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, path);
        } else {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        }
        context.startActivity(Intent.createChooser(intent, "分享视频"));
    }
}
