package com.prilaria.pdf.scanner.thread;

import android.os.MessageQueue;

final class ThreadManager$1 implements MessageQueue.IdleHandler {
    Runnable runnable;
    @Override
    public boolean queueIdle() {
        runnable.run();
        // Returning false unregisters the handler, so the runnable runs once; it must be set
        // before registering.
        return false;
    }
}
