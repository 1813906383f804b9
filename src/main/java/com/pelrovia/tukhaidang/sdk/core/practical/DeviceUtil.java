/*
 * Produces a device identifier and caches it through TuhDangSaver after the first computation.
 * getUUID joins ANDROID_ID and the build serial and hashes the result with MD5. When neither
 * source is usable, it falls back to a random UUID stored per game id in PreferenceUtil.
 */
package com.pelrovia.tukhaidang.sdk.core.practical;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge;
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver;

import java.util.UUID;

public class DeviceUtil {

    public static final String CHAR_TYPE = "utf-8";
    public static final String UUID_FILE_NAME = "gameUUID.txt";
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";

    /**
     * The key is the file-name constant plus the game id, so game 123 uses "gameUUID.txt-123" and
     * each game keeps its own id; an empty stored value counts as absent, and the MD5 of a fresh
     * random UUID is then saved and returned.
     */
    private static String generateUUID() {
        String key = UUID_FILE_NAME + "-" + Ridge.getInstance().getGameId();
        if (TextUtils.isEmpty(PreferenceUtil.getInstance().getCustomAppProfile(key))) {
            String uuid = MD5Util.toMd5(UUID.randomUUID().toString());
            PreferenceUtil.getInstance().addCustomAppProfile(key, uuid);
            return uuid;
        }
        return PreferenceUtil.getInstance().getCustomAppProfile(key);
    }

    public static String getUUID(Context context) {
        if (TextUtils.isEmpty(TuhDangSaver.getUuid())) {
            String serialId = Build.SERIAL;
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuffer deviceId = new StringBuffer();
            // An empty ANDROID_ID, or one equal to NORMAL_ANDROID_ID, is left out.
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId)) {
                deviceId.append(androidId);
            }
            // A serial reported as "unknown" is left out.
            if (!TextUtils.isEmpty(serialId) && !"unknown".equals(serialId)) {
                deviceId.append(serialId);
            }
            String result = deviceId.toString();
            String uuid;
            // The stored random fallback applies only when both sources were rejected; otherwise
            // ANDROID_ID followed by the serial is hashed.
            if (TextUtils.isEmpty(result)) {
                uuid = generateUUID();
            } else {
                uuid = MD5Util.toMd5(result);
            }
            // Saving lets later calls return the same value without reading device properties
            // again.
            TuhDangSaver.setUuid(uuid);
            return uuid;
        } else {
            return TuhDangSaver.getUuid();
        }
    }
}
