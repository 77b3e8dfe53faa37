/*
 * Holds process-wide handlers for posting work to one background HandlerThread or to the main
 * thread, created on demand by ensureInit. Tasks posted with postAsync run one at a time, in
 * posting order, on that thread. cancel withdraws a runnable from the shared executor and from
 * both handlers.
 */
package com.prilaria.pdf.scanner.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

public class ThreadManager {

    private static AsyncExecutorBase sharedExecutor;

    private static HandlerThread asyncThread;
    private static Handler asyncHandler;
    private static Handler mainHandler;
    private static MessageQueue messageQueue;

    private static int poolSize = 1;

    private static class DefaultExecutor extends AsyncExecutorBase {
    }

    static final class RunOnceIdleHandler implements MessageQueue.IdleHandler {
        Runnable runnable;
        @Override
        public boolean queueIdle() {
            runnable.run();
            // Returning false makes the MessageQueue drop this handler after its first idle run.
            return false;
        }
    }

    public static void init() {
        // Uses one thread fewer than the number of cores, clamped to the range 1 to 6. Eight cores
        // give 7 and then 6, and a single core gives 0 and then 1.
        poolSize = Runtime.getRuntime().availableProcessors() - 1;
        poolSize = Math.max(poolSize, 1);
        poolSize = Math.min(poolSize, 6);
        sharedExecutor = new DefaultExecutor();
        asyncThread = new HandlerThread("gostore-single-async-thread");
        asyncThread.start();
        asyncHandler = new Handler(asyncThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        // Looper.myQueue reads the calling thread's looper, so init must run on a thread that has
        // one, such as the main thread.
        messageQueue = Looper.myQueue();
    }

    public static void ensureInit() {
        if (sharedExecutor == null || asyncThread == null || asyncHandler == null || mainHandler == null) {
            init();
        }
    }

    /**
     * Does not call ensureInit, so init must have run first.
     */
    public static void cancel(Runnable runnable) {
        sharedExecutor.remove(runnable);
        asyncHandler.removeCallbacks(runnable);
        mainHandler.removeCallbacks(runnable);
    }

    public static void postAsync(Runnable runnable) {
        ensureInit();
        asyncHandler.post(runnable);
    }

    public static void postMain(Runnable runnable) {
        ensureInit();
        mainHandler.post(runnable);
    }

    public static void postMainDelayed(Runnable runnable, long delayMillis) {
        ensureInit();
        mainHandler.postDelayed(runnable, delayMillis);
    }

}
