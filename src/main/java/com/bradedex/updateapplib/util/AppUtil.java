/*
 * Static helpers for the update library: getting the Application without a Context, deriving names
 * from a download URL, comparing dotted version strings, logging under the versionUpdate tag and
 * building a fixed sample ApiResult. DOWNLOAD_DIR is computed when the class loads, from the
 * result of getApp.
 */
package com.bradedex.updateapplib.util;

import android.app.Application;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.bradedex.updateapplib.domain.ApiResult;
import com.bradedex.updateapplib.domain.UpdateInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AppUtil {
    /**
     * Calls ActivityThread.currentApplication through reflection and returns null if the lookup or
     * the call fails.
     */
    public static Application getApp() {
        Application application = null;
        try {
            Class<?> aClass = Class.forName("android.app.ActivityThread");
            Method method = aClass.getMethod("currentApplication");
            application = (Application) (method.invoke(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return application;
    }

    /**
     * Evaluated once when the class loads, so getApp must already return an Application the first
     * time any AppUtil member is used, or class initialization fails.
     */
    public static final String DOWNLOAD_DIR = getApp().getFilesDir().getAbsolutePath() + "/download_apk";

    public static String getDirFromUrl(String url) {
        int last = url.lastIndexOf("/");
        String dir;
        if (last == url.length() - 1) {
            return getDirFromUrl(url.substring(0, url.length() - 1));
        } else {
            dir = url.substring(last + 1);
        }
        int lastIndexOf = dir.lastIndexOf(".");
        if (lastIndexOf == -1) {
            return dir;
        }
        return dir.substring(0, lastIndexOf);
    }

    /**
     * Compares dot-separated numeric segments from left to right and returns 1, -1 or 0, so
     * "1.2.10" against "1.2.9" gives 1 at the third segment. When the shared prefix is equal, the
     * longer side wins only if a remaining segment is above zero, which makes "1.0.0" equal "1".
     * Any exception, such as a null argument or a non-numeric segment reached while comparing,
     * yields 0.
     */
    public static int compareVersion(String version1, String version2) {
        try {
            if (version1.equals(version2)) {
                return 0;
            }
            String[] version1Array = version1.split("\\.");
            String[] version2Array = version2.split("\\.");
            int index = 0;
            int minLen = Math.min(version1Array.length, version2Array.length);
            int diff = 0;

            // The loop exits with diff holding the first non-zero difference, or zero after minLen
            // equal segments.
            while (index < minLen
                    && (diff = Integer.parseInt(version1Array[index])
                    - Integer.parseInt(version2Array[index])) == 0) {
                index++;
            }
            if (diff == 0) {
                for (int i = index; i < version1Array.length; i++) {
                    if (Integer.parseInt(version1Array[i]) > 0) {
                        return 1;
                    }
                }

                for (int i = index; i < version2Array.length; i++) {
                    if (Integer.parseInt(version2Array[i]) > 0) {
                        return -1;
                    }
                }
                return 0;
            } else {
                return diff > 0 ? 1 : -1;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns an empty string for null or empty input. Otherwise it returns the last path segment
     * after trailing slashes are stripped, with ".apk" appended unless ".apk" occurs anywhere in
     * it, so ".../dl/app" gives "app.apk".
     */
    public static String getApkNameFromUrl(String url) {
        String dir;
        if (TextUtils.isEmpty(url)) {
            dir = "";
        } else {
            int last = url.lastIndexOf("/");
            if (last == url.length() - 1) {
                dir = getApkNameFromUrl(url.substring(0, url.length() - 1));
            } else {
                dir = url.substring(last + 1);
            }
            int lastIndexOf = dir.lastIndexOf(".apk");
            if (lastIndexOf == -1) {
                dir += ".apk";
            }
        }
        return dir;
    }

    public static void showLog(Object log) {
        LogUtils.iTag("versionUpdate", log);
    }

    /**
     * Builds a fixed sample result from two version pairs, two Unix-second timestamps ten minutes
     * before and twenty minutes after now, literal title and body text, an APK URL and a true
     * flag.
     */
    public static ApiResult<UpdateInfo> getApiResultTest() {
        ArrayList<UpdateInfo.VersionCodeInfo> excludes = new ArrayList<>();
        excludes.add(new UpdateInfo.VersionCodeInfo("1.0.1", "4.0.5"));
        excludes.add(new UpdateInfo.VersionCodeInfo("5.3.1", "5.4.6"));
        UpdateInfo updateInfo = new UpdateInfo(
                "111",
                "222",
                excludes,
                System.currentTimeMillis() / 1000 - 60 * 10,
                System.currentTimeMillis() / 1000 + 60 * 20,
                "S20赛季更新",
                "秋分节气\n" +
                        "\n" +
                        "“桂蕊伴秋色，寒暑喜均平。”每年公历的9月22日、23日或24日，太阳到达黄经180度时，为“秋分”节气的开始。“秋分”和“春分”一样，都是古人最早确立的节气之一。这一天，阳光直射赤道，等分了昼夜。此时节，天高云淡，露冷风清，凫雁高去，桂蕊飘香。\n" +
                        "正所谓“一场秋雨一场寒”，“秋分”一到，昼短夜长、凉意日浓，蛰虫开始筑巢准备冬眠，大雁、燕子等候鸟也成群结队从塞北飞往江南。\n" +
                        "\n" +
                        "金风送爽、谷穗低垂，一年一度的收获季节到了。2018年秋分被定为“中国农民丰收节”，至今已历三届。随着第四届“中国农民丰收节”的到来，一幅幅庆丰收、享丰收的美丽画卷在大江南北铺开。\n" +
                        "秋分天气，中秋假期之前天津降雨不断，好在中秋当晚碧空如洗，让大家感受了月圆人团圆的喜悦。\n" +
                        "中秋节后，天津开始升温，白天的晴热让人喜忧参半。虽然最高气温放飞自我，但最低气温却依旧矜持稳重，早晚出门记得添件外套，以免着凉生病。\n" +
                        "\n" +
                        "假期结束，很快会有一波雨水上线，秋分当天就有降雨光临。",
                "http://a.xzfile.com/apk2/com.genji.jxbst_v7.3.7_downcc.com.apk",
                true
        );
        return new ApiResult<>(0, "ok", true, updateInfo);
    }
}
