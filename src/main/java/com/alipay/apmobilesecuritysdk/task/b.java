package com.alipay.apmobilesecuritysdk.task;

import java.util.LinkedList;

// Queue of tasks that are run one after another on a single worker thread
public final class b {
    private static b a = new b();
    Thread b = null;
    LinkedList<Runnable> c = new LinkedList<>();

    public static b a() {
        return a;
    }

    public final synchronized void a(Runnable task) {
        this.c.add(task);
        if (this.b == null) {
            this.b = new Thread(new c(this));
            this.b.start();
        }
        return;
    }
}
