// Stand-in for LitePal's async executors (com.example.litepal as the code names it): work on a worker thread, result on the main thread.
package com.example.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class AsyncExecutor<R> {
    public interface Callback<R> {
        void onFinish(R result);
    }

    // One worker, so saves and finds run in the order they were asked for.
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "litepal-async");
        t.setDaemon(true);
        return t;
    });

    private R result;
    private boolean done;
    private Callback<R> callback;

    public static <R> AsyncExecutor<R> submit(Supplier<R> work) {
        AsyncExecutor<R> executor = new AsyncExecutor<>();
        WORKER.execute(() -> executor.finish(work.get()));
        return executor;
    }

    /** The callback gets the result on the main thread, whether the work ended before or after. */
    public synchronized void listen(Callback<R> callback) {
        this.callback = callback;
        deliver();
    }

    private synchronized void finish(R result) {
        this.result = result;
        done = true;
        deliver();
    }

    private void deliver() {
        if (done && callback != null) {
            Callback<R> cb = callback;
            R r = result;
            callback = null;
            new Handler(Looper.getMainLooper()).post(() -> cb.onFinish(r));
        }
    }
}
