/*
 * Creates daemon threads named by filling a format pattern with a running number starting at 1.
 */
package me.dradalia.aac.common.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import me.dradalia.aac.check.Check;

public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger counter = new AtomicInteger(1);
    private final String namePattern;

    public NamedThreadFactory(String namePattern) {
        this.namePattern = namePattern;
    }

    @Override
    public Thread newThread(Runnable r) {
        int flag = ThreadPool.flag;
        // getAndIncrement hands out 1, 2, 3 and so on atomically, so a pattern such as "worker-%d"
        // names threads worker-1, worker-2 even when they are created concurrently.
        Thread t = new Thread(r, String.format(namePattern, counter.getAndIncrement()));
        // Daemon threads do not keep the JVM running at shutdown.
        t.setDaemon(true);
        if (flag != 0) {
            Check.counter++;
        }
        return t;
    }

}
