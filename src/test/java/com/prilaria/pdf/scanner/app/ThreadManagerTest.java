/*
 * Checks ThreadManager's calls. Two main-thread posts with a 1000 ms delay are made and one is
 * cancelled before it can run. An async post must run on a thread other than the main looper's.
 */
package com.prilaria.pdf.scanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilaria.pdf.scanner.thread.ThreadManager;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadManagerTest {

    @Test
    public void postsRunWhereAskedAndCancelledOnesNever() throws Exception {
        AtomicInteger mainRuns = new AtomicInteger();
        // Kept in a variable so the very same object reaches cancel; each evaluation of
        // mainRuns::incrementAndGet yields its own Runnable.
        Runnable cancelled = mainRuns::incrementAndGet;
        ThreadManager.postMainDelayed(cancelled, 1000);
        ThreadManager.postMainDelayed(mainRuns::incrementAndGet, 1000);
        ThreadManager.cancel(cancelled);
        // idleFor moves the paused looper's clock 2 s, past both 1 s delays; a count of 1 means
        // only the uncancelled post ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, mainRuns.get());

        AtomicReference<Thread> asyncThread = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ThreadManager.postAsync(() -> {
            asyncThread.set(Thread.currentThread());
            done.countDown();
        });
        // Waits up to 10 s of real time, because the async task runs on another thread and not on
        // the looper.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), asyncThread.get());
    }
}
