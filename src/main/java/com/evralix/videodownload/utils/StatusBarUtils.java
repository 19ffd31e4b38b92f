/*
 * Sets the status bar's look per Android version: a transparent bar drawn over content, a solid
 * color, or dark icons on a light bar. On 5.0 and later the window's own status bar calls are
 * used; on 4.4 a translucent flag plus a StatusBarHelper strip stands in for a color. Dark icons
 * come from the 6.0 system flag or, before that, from MIUI or Flyme settings reached through
 * reflection. setStatusBarLightMode ties these together: it always makes the bar transparent
 * first, then picks an icon method by API level and RomUtils detection.
 */
package com.evralix.videodownload.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * 设置页面全屏显示
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lays content out behind the status bar, with stable insets so they do not change
            // when system bars hide or show.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /* 修改状态栏颜色，支持4.4以上版本 */
    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The argument is used directly as a color value, not resolved as a resource.
            window.setStatusBarColor(colorId);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On 4.4 the bar is made translucent and covered by a new helper strip; every call
            // creates another helper and adds another view to the decor view.
            setTranslucentStatusBar(activity);

            StatusBarHelper helper = new StatusBarHelper(activity);
            helper.setBarVisible(true);
            helper.setBarColor(colorId);
        }
    }

    /**
     * 透明化状态栏，并修改状态栏文字颜色
     */
    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        setTranslucentStatusBar(activity);
        if (isLightMode) {
            // Local codes that must match the case labels 0, 1 and 3 in setStatusBarModeForRom.
            int MIUI = 0;
            int FLYME = 1;
            int ANDROID_6 = 3;
            int flag;
            // API 23 is checked first, so the MIUI and Flyme paths run only on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = ANDROID_6;
            } else if (RomUtils.isMiui()) {
                flag = MIUI;
            } else if (RomUtils.isFlyme()) {
                flag = FLYME;
            } else {
                //比如原始Android
                setStatusBarColor(activity, 0xFFCCCCCC);
                return;
            }
            setStatusBarModeForRom(activity, flag);
        }
    }

    /**
     * 设置状态栏黑色字体图标，
     * android 6.0以上可以设置
     *
     * @param activity 当前activity
     */
    public static void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Replaces the whole visibility value, so LAYOUT_STABLE set by setTranslucentStatusBar
            // is cleared while LAYOUT_FULLSCREEN keeps content under the bar.
            activity.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void setStatusBarModeForRom(Activity activity, int flag) {
        // Any other code, including 2, leaves the bar unchanged.
        switch (flag) {
            case 0:
                setMiuiDarkIcon(activity, true);
                break;
            case 1:
                setMeizuDarkIcon(activity, true);
                break;
            case 3:
                setLightStatusBar(activity);
                break;
            default:
                break;
        }
    }

    /**
     * 修改魅族状态栏字体颜色
     *
     * @param activity 当前activity
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    public static void setMeizuDarkIcon(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields are looked up by reflection; where they do not exist the exception is
            // caught and printed and nothing changes.
            Field darkFlag =
                    WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags =
                    WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                // Sets or clears only the dark-icon bit, keeping the other bits of meizuFlags.
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // setAttributes applies the changed parameters to the window.
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改小米MIUI
     * 状态栏字体颜色为暗色
     *
     * @param activity 当前activity
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    public static void setMiuiDarkIcon(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            Class clazz = activity.getWindow().getClass();
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // A static field, so the object passed to getInt is ignored.
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            // setExtraFlags(value, mask) changes only the bits in mask: dark passes the flag as
            // both value and mask, light passes 0 to clear it.
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dark) {
                setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                setExtraFlags.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
