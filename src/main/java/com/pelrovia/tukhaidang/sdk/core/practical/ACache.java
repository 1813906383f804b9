/*
 * Process-wide disk cache for strings and Drawables, wrapping one CacheDiskUtils instance named
 * "ACache". get() returns the single instance, and every other method passes straight through to
 * that wrapped cache.
 */
package com.pelrovia.tukhaidang.sdk.core.practical;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.CacheDiskUtils;

public class ACache {


    private final CacheDiskUtils mCacheDiskUtils;

    private ACache() {
        mCacheDiskUtils = CacheDiskUtils.getInstance("ACache");
    }

    /**
     * The holder class is loaded only on the first get(), so the instance is created lazily and
     * once, with class loading making that thread-safe.
     */
    private static class ACacheHolder {
        private static final ACache mInstance = new ACache();
    }

    public static ACache get() {
        return ACacheHolder.mInstance;
    }


    public long cacheSize() {
        return mCacheDiskUtils.getCacheSize();
    }

    public void clear() {
        mCacheDiskUtils.clear();
    }

    /**
     * Returns an empty string rather than null when the key is absent.
     */
    public String getAsString(String key) {
        return mCacheDiskUtils.getString(key, "");
    }

    public Drawable getDrawable(String key) {
        return mCacheDiskUtils.getDrawable(key);
    }

    public void put(String key, Drawable drawable) {
        mCacheDiskUtils.put(key, drawable);
    }

    public void put(String key, String value) {
        mCacheDiskUtils.put(key, value);
    }
}
