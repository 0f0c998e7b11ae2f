package com.alipay.apmobilesecuritysdk.task;

import java.util.LinkedList;

// Queue of tasks that are run one after another on a single worker thread
public final class b {
    private static b instance = new b();
    Thread worker = null;
    LinkedList<Runnable> tasks = new LinkedList<>();

    public static b a() {
        return instance;
    }

    /**
     * Synchronized with the worker's empty check, so a task added here is never left queued with
     * no running thread.
     */
    public final synchronized void a(Runnable task) {
        this.tasks.add(task);
        if (this.worker == null) {
            this.worker = new Thread(new c(this));
            this.worker.start();
        }
    }
}
