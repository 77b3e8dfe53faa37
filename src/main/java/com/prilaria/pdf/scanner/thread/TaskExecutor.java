/*
 * Wraps a ThreadPoolExecutor with an overflow queue, so tasks the pool rejects are kept in pending
 * instead of being dropped. Each instance registers itself in the static instances map. One
 * scheduler, shared by all instances, runs DrainTask over that map every 1500 ms and hands at most
 * one pending task per executor back to execute. A resubmitted task that is rejected again goes to
 * the tail of pending through the same handler. remove clears a task from both pending and the
 * pool's queue.
 */
package com.prilaria.pdf.scanner.thread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static HashMap<String, TaskExecutor> instances = new HashMap<String, TaskExecutor>();

    private ThreadPoolExecutor pool = null;
    private Queue<Runnable> pending = null;
    private final static TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private RejectedExecutionHandler rejectHandler = null;
    private static ScheduledExecutorService scheduler = null;
    private static byte[] schedulerLock = new byte[0];
    private static DrainTask drainTask = null;
    private Object queueLock = new Object();
    private static byte[] initLock = new byte[0];

    public static interface ExecutorCallback {
        public abstract void beforeExecute(Thread t, Runnable r);
        public abstract void afterExecute(Runnable r, Throwable t);
    }

    private TaskExecutor(int initPoolSize, int maxPoolSize, long keepAliveTime, TimeUnit keepAliveUnit, boolean isPriorityQueue, ExecutorCallback callback) {
        pending = new ConcurrentLinkedQueue<Runnable>();
        // Only the first construction creates the scheduler and DrainTask. initLock keeps two
        // threads that construct at the same moment from starting two schedulers.
        synchronized (initLock) {
            if (drainTask == null) {
                drainTask = new DrainTask();
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.scheduleAtFixedRate(
                        drainTask, 0L, 1500L, TimeUnit.MILLISECONDS);
            }
        }
        initRejectHandler();
        BlockingQueue<Runnable> workQueue;
        // The LinkedBlockingQueue is bounded at 16. With the default 4 threads, a 21st task that
        // arrives while 4 run and 16 wait is rejected into pending. A PriorityBlockingQueue only
        // starts at capacity 16 and grows, so it never fills. In that case tasks must be
        // Comparable, and the pool does not grow past its core size.
        if (isPriorityQueue) {
            workQueue = new PriorityBlockingQueue<Runnable>(16);
        } else {
            workQueue = new LinkedBlockingQueue<Runnable>(16);
        }
        if (callback == null) {
            pool = new ThreadPoolExecutor(
                    initPoolSize, maxPoolSize, keepAliveTime, keepAliveUnit, workQueue, rejectHandler);
        } else {
            pool = new ThreadPoolExecutor(
                    initPoolSize, maxPoolSize, keepAliveTime, keepAliveUnit, workQueue, rejectHandler) {
                @Override
                protected void beforeExecute(Thread t, Runnable r) {
                    callback.beforeExecute(t, r);
                }
                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    callback.afterExecute(r, t);
                }
            };
        }
        synchronized (instances) {
            instances.put(toString(), this);
        }
    }

    private TaskExecutor() {
        this(4, 4, 0L, keepAliveUnit, false, null);
    }

    // Periodically resubmits one rejected task per executor
    private static class DrainTask implements Runnable {

        @Override
        public void run() {
            // Holds the instances lock for the whole sweep, so a new registration waits until the
            // sweep ends. The priority call lowers the scheduler thread itself.
            synchronized(instances) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Iterator<TaskExecutor> it = instances.values().iterator();
                while(it.hasNext()) {
                    TaskExecutor executor = it.next();
                    executor.drainOne();
                }
            }
        }

    }

    private void drainOne() {
        // If execute rejects r again, the handler runs on this same thread and takes queueLock
        // again. This works because Java monitors are reentrant.
        synchronized(queueLock) {
            if (hasPending()) {
                Runnable r = pending.poll();
                if (r != null)
                    execute(r);
            }
        }
    }

    private void initRejectHandler()
    {
        rejectHandler = new RejectedExecutionHandler()
        {
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
            {
                synchronized (queueLock) {
                    pending.offer(r);
                }
            }
        };
    }

    public boolean hasPending() {
        return !pending.isEmpty();
    }

    public void execute(Runnable runnable)
    {
        if(null != runnable) {
            pool.execute(runnable);
        }
    }
    /**
     * pool.remove only takes the task out of the work queue. A task that is already running is not
     * stopped.
     */
    public void remove(Runnable runnable)
    {
        if(null != runnable) {
            synchronized (queueLock) {
                if (pending.contains(runnable)) {
                    pending.remove(runnable);
                }
            }
            pool.remove(runnable);
        }
    }

}
