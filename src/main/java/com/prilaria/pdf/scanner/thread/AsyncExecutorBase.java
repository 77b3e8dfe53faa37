package com.prilaria.pdf.scanner.thread;

/**
 * remove takes a task out of the executor. With executor unset it does nothing.
 */
public abstract class AsyncExecutorBase {

    private byte[] lock = new byte[0];
    protected TaskExecutor executor;

    // Removes the task from the executor, if one is set
    public void remove(Runnable r) {
        if (executor != null) {
            executor.remove(r);
        }
    }
}
