/*
 * Identifies the vendor build of Android by probing vendor-specific system properties through the
 * getprop shell command and caches the answer for the life of the process. isRom runs the
 * detection on its first call and afterwards only compares names; isMiui and isFlyme are the
 * shortcuts StatusBarUtils uses when choosing how to darken status bar icons.
 */
package com.evralix.videodownload.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {

    /**
     * Null until the first isRom call, then the detected uppercase name for good.
     */
    private static String romName;
    /**
     * Raw value behind the match: the matched property, Build.DISPLAY, or "unknown".
     */
    private static String romVersion;

    public static boolean isFlyme() {
        return isRom("FLYME");
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isRom(String name) {
        // Each probe launches a process, so detection runs once; the first non-empty property in
        // this order wins, e.g. MIUI before EMUI.
        if (romName == null) {
            String property;
            property = getSystemProperty("ro.miui.ui.version.name");
            romVersion = property;
            if (!TextUtils.isEmpty(property)) {
                // Miui
                property = "MIUI";
            } else {
                property = getSystemProperty("ro.build.version.emui");
                romVersion = property;
                if (!TextUtils.isEmpty(property)) {
                    // Emui
                    property = "EMUI";
                } else {
                    property = getSystemProperty("ro.build.version.opporom");
                    romVersion = property;
                    if (!TextUtils.isEmpty(property)) {
                        // Oppo
                        property = "OPPO";
                    } else {
                        property = getSystemProperty("ro.vivo.os.version");
                        romVersion = property;
                        if (!TextUtils.isEmpty(property)) {
                            // Vivo
                            property = "VIVO";
                        } else {
                            property = getSystemProperty("ro.smartisan.version");
                            romVersion = property;
                            if (!TextUtils.isEmpty(property)) {
                                // Smartisan
                                property = "SMARTISAN";
                            } else {
                                // With no vendor property, Flyme is recognised from the display
                                // build string case-insensitively; otherwise the uppercased
                                // manufacturer name becomes the ROM name.
                                romVersion = Build.DISPLAY;
                                if (romVersion.toUpperCase().contains("FLYME")) {
                                    property = "FLYME";
                                } else {
                                    romVersion = "unknown";
                                    property = Build.MANUFACTURER.toUpperCase();
                                }
                            }
                        }
                    }
                }
            }
            romName = property;
        }
        // Case-sensitive comparison, so callers must pass uppercase names.
        return romName.equals(name);
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // An unset property gives an empty line or no output, "" or null here, and isRom
            // treats both as absent.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("Rom", "Unable to read prop " + propName, ex);
            // A failure to start getprop or read its output gives null.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                // The child process is destroyed on success and on failure.
                p.destroy();
            }
        }
        return line;
    }

}
