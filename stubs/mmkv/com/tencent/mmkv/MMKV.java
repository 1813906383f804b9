// Stand-in for com.tencent.mmkv.MMKV (Tencent MMKV): a key-value store kept as a properties file per id under the app's files dir.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds only strings and booleans, as prefixed text in a properties file; MMKV also stores ints,
 * longs, floats, bytes and string sets in a memory-mapped file.
 */
public class MMKV {
    private static File sRootDir;
    private static final Map<String, MMKV> sInstances = new HashMap<>();

    private final File mFile;
    private final Properties mValues = new Properties();

    private MMKV(File file) {
        mFile = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                mValues.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Sets the store folder to files/mmkv and returns its path. */
    public static String initialize(Context context) {
        synchronized (sInstances) {
            sRootDir = new File(context.getFilesDir(), "mmkv");
            sRootDir.mkdirs();
            sInstances.clear();
            return sRootDir.getAbsolutePath();
        }
    }

    /** The store for mmapID, one per id in the process. */
    public static MMKV mmkvWithID(String mmapID) {
        synchronized (sInstances) {
            if (sRootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = sInstances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(sRootDir, mmapID + ".properties"));
                sInstances.put(mmapID, kv);
            }
            return kv;
        }
    }

    public boolean encode(String key, String value) {
        synchronized (mValues) {
            if (value == null) {
                mValues.remove(key);
            } else {
                mValues.setProperty(key, "s" + value);
            }
            return save();
        }
    }

    public boolean encode(String key, boolean value) {
        synchronized (mValues) {
            mValues.setProperty(key, "b" + value);
            return save();
        }
    }

    public String getString(String key, String defaultValue) {
        synchronized (mValues) {
            String v = mValues.getProperty(key);
            return v != null && v.startsWith("s") ? v.substring(1) : defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        synchronized (mValues) {
            String v = mValues.getProperty(key);
            return v != null && v.startsWith("b") ? Boolean.parseBoolean(v.substring(1)) : defaultValue;
        }
    }

    // Writes to a temporary file, then renames it over the store, so a crash keeps the old copy.
    private boolean save() {
        // Every encode rewrites the whole file; MMKV appends the change to its mapped file
        // instead.
        File tmp = new File(mFile.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            mValues.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return tmp.renameTo(mFile);
    }
}
