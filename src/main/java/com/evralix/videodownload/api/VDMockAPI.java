package com.evralix.videodownload.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.stat.StatConfig;
import com.evralix.videodownload.api.bean.VideoParseResp;
import com.evralix.videodownload.utils.CommonUtils;
import com.evralix.videodownload.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the video parse service, and the rules about share links.
 */
public class VDMockAPI {

    private static final String PARSE_URL = "http://api.appserver.example/video/parse";
    /**
     * Hosts of the short-video share links the parse service handles, with their source labels.
     */
    private static final String[] WATERMARK_HOSTS = {"v.douyin.com", "v.kuaishou.com", "share.huoshan.com"};
    private static final String[] WATERMARK_SOURCES = {"抖音", "快手", "火山"};

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the link as form field url. Both callbacks run on the main thread; a network error or
     * an unreadable body goes to onFailure after a toast.
     */
    public static void parseVideo(String url, final ResultCallback<VideoParseResp> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
                .url(PARSE_URL)
                .post(new FormBody.Builder().add("url", url).build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(handler, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final VideoParseResp result;
                try {
                    result = CommonUtils.gson.fromJson(response.body().string(), VideoParseResp.class);
                    if (result == null) {
                        throw new IOException("empty body");
                    }
                } catch (Exception e) {
                    fail(handler, callback, call, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response, result);
                    }
                });
            }
        });
    }

    private static void fail(Handler handler, final ResultCallback<VideoParseResp> callback, final Call call, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showBottomToast("网络异常，请稍后重试");
                callback.onFailure(call, e);
            }
        });
    }

    public static boolean isWatermarkVideo(String url) {
        return indexOfHost(url) >= 0;
    }

    /**
     * The site's name for a known share link, e.g. "抖音" for v.douyin.com, else the link's host.
     */
    public static String getVideoSource(String link) {
        int index = indexOfHost(link);
        return index >= 0 ? WATERMARK_SOURCES[index] : getHost(link);
    }

    public static boolean isInAudit() {
        return "true".equals(StatConfig.getCustomProperty("IN_AUDIT", "false"));
    }

    private static int indexOfHost(String link) {
        String host = getHost(link);
        for (int i = 0; i < WATERMARK_HOSTS.length; i++) {
            if (WATERMARK_HOSTS[i].equals(host)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A link found in text may come without a scheme, e.g. "v.douyin.com/AbC123xy/".
     */
    private static String getHost(String link) {
        if (link == null) {
            return "";
        }
        String host = Uri.parse(link.contains("://") ? link : "http://" + link).getHost();
        return host == null ? "" : host.toLowerCase();
    }
}
