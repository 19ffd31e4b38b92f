/*
 * Builds the parameter map for a request that loads the video share list. Both public builders set
 * the same command, the second also puts the page number under "callback", and both then add
 * shared identity and client fields through addCommonParams, which reads the device id, package
 * name, channel and version code.
 */
package com.evralix.videodownload.utils;

import android.util.Log;

import com.evralix.videodownload.VDApplication;

import java.util.HashMap;
import java.util.Map;

public class ShareRequestParams {

  public static Map<String, String> getVideoShareParams() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("cmd", "load_video_share_list");
    addCommonParams(params);
    Log.e("==params==", params.toString());
    return params;
  }


  public static Map<String, String> getVideoShareParamsWithCallback(int page) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("cmd", "load_video_share_list");
    // The page number is sent as a decimal string.
    params.put("callback", String.valueOf(page));
    addCommonParams(params);
    Log.e("==params==", params.toString());
    return params;
  }

  private static Map<String, String> addCommonParams(Map<String, String> params) {
    // Recomputed on each call from the network interface and package name.
    String userId = CommonUtils.getDeviceId();
    // token and wx_open_id are always sent empty.
    params.put("token", "");
    params.put("wx_open_id", "");
    params.put("user_id", userId);
    params.put("package_name", PackageUtils.getAppPackageName());
    // Current milliseconds give each request a different value.
    params.put("random", Long.toString(System.currentTimeMillis()));
    params.put("channel", CommonUtils.getChannel());
    params.put("app_version", Integer.toString(AppUtils.getVersionCode(VDApplication.getContext())));
    return params;
  }
}
