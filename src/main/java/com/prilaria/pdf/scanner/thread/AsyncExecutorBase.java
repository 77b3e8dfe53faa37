package com.prilaria.pdf.scanner.thread;

/**
 * Despite its name, execute only removes a task. With executor unset it does nothing.
 */
public abstract class AsyncExecutorBase {

    private byte[] lock = new byte[0];
    protected TaskExecutor executor;

    // Removes the task from the executor, if one is set
    public void execute(Runnable r) {
        if (executor != null) {
            executor.remove(r);
        }
    }
}
