/*
 * Stores strings and booleans in MMKV under an instance named by the game key from Ridge. init
 * must run before the first getInstance, because MMKV has to be initialized before an instance is
 * opened.
 */
package com.pelrovia.tukhaidang.sdk.core.practical;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge;

public final class PreferenceUtil {

    /**
     * The instance is built on the first getInstance, so the game key is read then and stays fixed
     * for the process.
     */
    private static class JPlayPreferenceHolder {
        private static final PreferenceUtil mInstance = new PreferenceUtil();
    }

    public static PreferenceUtil getInstance() {

        return JPlayPreferenceHolder.mInstance;
    }

    public static void init(Context context){
        MMKV.initialize(context);
    }

    private final MMKV mmkv;

    public PreferenceUtil() {
        mmkv = MMKV.mmkvWithID(Ridge.getInstance().getGameKey());
    }

    public void addCustomAppProfile(String key, String value) {
        mmkv.encode(key, value);
    }

    public boolean getAppFlag(String key, boolean defaultFlag) {
        return mmkv.getBoolean(key, defaultFlag);
    }

    /**
     * Absent keys give an empty string, which DeviceUtil treats as not set.
     */
    public String getCustomAppProfile(String key) {
        return mmkv.getString(key, "");
    }

    public void setAppFlag(String key, boolean flag) {
        mmkv.encode(key, flag);
    }

}
