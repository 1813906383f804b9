// Stand-in for com.example.litepal.crud.LitePalSupport (LitePal as the code names it): a model that saves itself as a row of its class's table.
package com.example.litepal.crud;

import android.util.Log;

import com.example.litepal.crud.async.AsyncExecutor;

public class LitePalSupport {
    /** The row id once saved, else 0. */
    long baseObjId;

    /** Inserts the model, or updates its row when it was saved before. False on failure (e.g. a unique clash). */
    public boolean save() {
        try {
            DataHandler.save(this);
            return true;
        } catch (RuntimeException e) {
            Log.w("LitePal", "save failed: " + e);
            return false;
        }
    }

    /**
     * Updates every row matching conditions ("col = ?" then its arguments) with this model's
     * values, or saves it when none matches or no condition is given.
     */
    public boolean saveOrUpdate(String... conditions) {
        try {
            DataHandler.saveOrUpdate(this, conditions);
            return true;
        } catch (RuntimeException e) {
            Log.w("LitePal", "saveOrUpdate failed: " + e);
            return false;
        }
    }

    public AsyncExecutor<Boolean> saveAsync() {
        return AsyncExecutor.submit(this::save);
    }

    public AsyncExecutor<Boolean> saveOrUpdateAsync(String... conditions) {
        return AsyncExecutor.submit(() -> saveOrUpdate(conditions));
    }
}
