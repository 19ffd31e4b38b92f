/*
 * Reads facts about this app and other installed apps from the package manager through
 * VDApplication's context. The two string getters catch every exception and return a fallback
 * string ("package_unknown" or "") instead, which getDeviceId and getChannel in CommonUtils pass
 * on.
 */
package com.evralix.videodownload.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evralix.videodownload.VDApplication;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    public static String getAppPackageName() {
        try {
            return VDApplication.getContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            return "package_unknown";
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // Fetches every installed package and looks for an exact name match; a null list gives
        // false.
        List<PackageInfo> pinfo = manager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    public static String getInstallChannel() {
        try {
            Context context = VDApplication.getContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or "InstallChannel" key throws NullPointerException,
            // which is caught and turned into "", and CommonUtils.getChannel then reports
            // "official"; toString lets numeric channel values work too.
            return info.metaData.get("InstallChannel").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
