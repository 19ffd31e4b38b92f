/*
 * Static helpers shared across the app: a weighted random pick used to choose the splash ad
 * source, lookups for the install channel and a device id, date formatting, a directory creator,
 * and readers for screen density and version name. The shared Gson instance parses the weight list
 * before getWeightedRandom draws from it, and getDeviceId combines getMacAddress with
 * PackageUtils.
 */
package com.evralix.videodownload.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.evralix.videodownload.api.bean.WeightBean;
import com.evralix.videodownload.base.BaseApp;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

public class CommonUtils {

    /**
     * Seeded once with the clock when the class loads and shared by every caller.
     */
    public static Random random = new Random(System.currentTimeMillis());
    public static Gson gson = new Gson();
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Sums the weights, draws r in [0, total), then subtracts weights in list order until r goes
     * negative; with the default [1:5, 2:5], r=3 gives 3-5<0 and key 1, while r=7 gives 2 then -3
     * and key 2. Null or empty returns 1; a total of zero or below makes nextInt throw
     * IllegalArgumentException.
     */
    public static int getWeightedRandom(List<WeightBean> weightList) {
        if (weightList == null || weightList.isEmpty()) return 1;
        int totalWeight = 0;
        for (WeightBean bean : weightList) {
            totalWeight += bean.getWeight();
        }
        int r = random.nextInt(totalWeight);
        for (WeightBean bean : weightList) {
            r -= bean.getWeight();
            if (r < 0) {
                Log.i("getWeightedRandom", String.valueOf(bean.getKey()));
                return bean.getKey();
            }
        }
        return 1;
    }

    public static String getChannel() {
        String channel =
                PackageUtils.getInstallChannel();
        // An empty or missing channel from PackageUtils becomes "official".
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        } else {
            return "official";
        }
    }

    /**
     * Takes epoch milliseconds and formats them as year, month and day with Chinese unit
     * characters, using one static formatter.
     */
    public static String formatChineseDate(long date) {
        return chineseDateFormat.format(date);
    }

    public static String getDeviceId() {
        // Stays the same for a device as long as its MAC and the package name do not change.
        return HashUtils.hash(getMacAddress() + "#" + PackageUtils.getAppPackageName());
    }

    public static String getMacAddress() {
        // Returned when neither interface exists, it has no hardware address, or reading fails.
        String MAC_ADDRESS_UNKNOWN = "02:00:00:00:00:02";
        try {
            // eth1 is tried first and wlan0 only when eth1 is absent.
            NetworkInterface eth1 = NetworkInterface.getByName("eth1");
            if (eth1 == null) {
                eth1 = NetworkInterface.getByName("wlan0");
            }
            StringBuffer mac = new StringBuffer();
            if (eth1 == null) {
                return MAC_ADDRESS_UNKNOWN;
            } else {
                byte[] bs = eth1.getHardwareAddress();
                if (bs == null) return MAC_ADDRESS_UNKNOWN;
                for (byte b : bs) {
                    // Each byte becomes two uppercase hex digits plus a colon, so six bytes give
                    // 17 characters once the trailing colon is dropped.
                    mac.append(String.format("%02X:", b));
                }
            }
            // Drops the trailing colon; a zero-length address array returns an empty string.
            if (mac.length() > 0) mac.deleteCharAt(mac.length() - 1);
            return mac.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return MAC_ADDRESS_UNKNOWN;
    }

    public static void createAppDir() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/";
        File file = new File(path + "/" + "Fani");
        // mkdir creates only the last directory and its result is ignored, so an existing
        // directory or a failure passes silently.
        file.mkdir();
    }

    public static float getScreenDensity() {
        return BaseApp.getContext().getResources().getDisplayMetrics().density;
    }

    public static String getVersionName() {
        Context context = BaseApp.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Appending "" turns a null versionName into "null"; null is returned only when the
            // package lookup fails.
            versionName = packageInfo.versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
