/*
 * Reads app configuration from the application's manifest meta-data by fixed key names, and the
 * app name, version name and package name from AppUtils. Each method is a single lookup with no
 * caching, and the AppUtils-backed values come from the application AppUtils holds rather than
 * from the Context argument.
 */
package com.pelrovia.tukhaidang.sdk.core.practical;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.MetaDataUtils;

public class AppInfo {

    public static String baseUrlCrypt() {
        return MetaDataUtils.getMetaDataInApp("BaseUrl");
    }

    public static String boxPackageName() {
        return MetaDataUtils.getMetaDataInApp("BoxPackageName");
    }



    /**
     * The channel and game-version keys carry a "july_" prefix, unlike the other keys, so manifest
     * entries must use exactly these names.
     */
    public static String gameChannel() {
        return MetaDataUtils.getMetaDataInApp("july_CHANNEL");
    }

    public static String gameId() {
        return MetaDataUtils.getMetaDataInApp("GameID");
    }

    public static String gameKey() {
        return MetaDataUtils.getMetaDataInApp("GameKey");
    }

    public static String gameVersion() {
        return MetaDataUtils.getMetaDataInApp("july_GAME_VERSION");
    }

    public static String getAppName(Context context) {
        return AppUtils.getAppName();
    }

    public static String getAppVersionName(Context context) {
        return AppUtils.getAppVersionName();
    }

    public static String getPackageName(Context context) {
        return AppUtils.getAppPackageName();
    }


    public static String lineAppId(Context context) {
        return MetaDataUtils.getMetaDataInApp("LineAppId");
    }
}
