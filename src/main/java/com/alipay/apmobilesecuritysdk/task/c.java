/*
 * Runs the tasks queued in b one at a time on b's worker thread, taking them in insertion order
 * under b's lock. When the list is empty it clears b.worker and returns, so the next enqueue
 * starts a fresh thread.
 */
package com.alipay.apmobilesecuritysdk.task;

import android.os.Process;

final class c implements Runnable {
    final b queue;

    c(b queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        try {
            Runnable task;
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            while (true) {
                synchronized (this.queue) {
                    if (this.queue.tasks.isEmpty()) {
                        // Cleared under the same lock that enqueuing uses, so a task added now
                        // still sees a null worker and starts a new thread.
                        this.queue.worker = null;
                        return;
                    }
                    task = this.queue.tasks.get(0);
                    this.queue.tasks.remove(0);
                }
                if (task != null) {
                    // Runs outside the lock so other threads can enqueue while a task executes.
                    task.run();
                }
            }
        } catch (Exception e) {
        } finally {
            synchronized (this.queue) {
                // After an exception ends the loop, the worker is cleared only if it still names
                // this thread.
                if (this.queue.worker == Thread.currentThread()) {
                    this.queue.worker = null;
                }
            }
        }
    }
}
