/*
 * Turns a File into a shareable Uri: a plain file Uri below Android 7.0 (API 24), and from 7.0 on
 * a content Uri from the AndroidX FileProvider, since file Uris exposed to other apps are rejected
 * there.
 */
package com.pelrovia.tukhaidang.sdk.core.practical;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;

import java.io.File;

public class FileProviderHelper {

    public static Uri getUriFromFile(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getUriFromFileByNormal(file);
        } else {
            return getUriFromFileByAndroidN(file);
        }
    }

    private static Uri getUriFromFileByAndroidN(File file) {
        // The authority must match a FileProvider declared in the merged manifest under the
        // package name plus this suffix, or getUriForFile throws IllegalArgumentException.
        String authority = TuhDangScrip.getContext().getApplicationInfo().packageName + ".com.blankj.utilcode.util.Utils.FileProvider4UtilCode";
        Log.d("getFormFile", "authority: " + authority);
        return FileProvider.getUriForFile(TuhDangScrip.getContext(), authority, file);
    }

    private static Uri getUriFromFileByNormal(File file) {
        return Uri.fromFile(file);
    }
}
