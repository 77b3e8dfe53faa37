package com.prilaria.pdf.scanner.thread;

/**
 * execute submits a task to the executor and remove takes one out. With executor unset both do
 * nothing.
 */
public abstract class AsyncExecutorBase {

    private byte[] lock = new byte[0];
    protected TaskExecutor executor;

    // Submits the task to the executor, if one is set
    public void execute(Runnable r) {
        if (executor != null) {
            executor.execute(r);
        }
    }

    // Removes the task from the executor, if one is set
    public void remove(Runnable r) {
        if (executor != null) {
            executor.remove(r);
        }
    }
}
