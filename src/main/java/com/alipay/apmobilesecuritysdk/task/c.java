package com.alipay.apmobilesecuritysdk.task;

import android.os.Process;

final class c implements Runnable {
    final b a;

    c(b queue) {
        this.a = queue;
    }

    @Override
    public final void run() {
        try {
            Runnable task;
            Process.setThreadPriority(0);
            while (true) {
                synchronized (this.a) {
                    if (this.a.c.isEmpty()) {
                        this.a.b = null;
                        return;
                    }
                    task = (Runnable) this.a.c.get(0);
                    this.a.c.remove(0);
                }
                if (task != null) {
                    task.run();
                }
            }
        } catch (Exception e) {
        } finally {
            synchronized (this.a) {
                if (this.a.b == Thread.currentThread()) {
                    this.a.b = null;
                }
            }
        }
    }
}
