/*
 * Builds ThreadFactory instances through chained setters for name prefix, daemon flag and
 * priority. build() copies the current settings into locals, so setter calls made after build do
 * not change factories that already exist.
 */
package com.galviren.library.threadFactory;

import java.util.Objects;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class CustomThreadFactoryBuilder {
    /**
     * While this is null, threads keep the default name that Thread assigns.
     */
    private String namePrefix = null;
    private boolean daemon = false;
    private int priority = Thread.NORM_PRIORITY;

    private static ThreadFactory build(CustomThreadFactoryBuilder builder) {
        final String namePrefix = builder.namePrefix;
        final Boolean daemon = builder.daemon;
        final Integer priority = builder.priority;
        // Each built factory has its own counter starting at 0, so names run prefix-0, prefix-1
        // and so on; AtomicLong keeps the numbers unique when threads are created concurrently.
        final AtomicLong count = new AtomicLong(0);

        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);

                if (namePrefix != null) {
                    thread.setName(namePrefix + "-" + count.getAndIncrement());
                }

                if (daemon != null) {
                    thread.setDaemon(daemon);
                }

                if (priority != null) {
                    thread.setPriority(priority);
                }

                return thread;
            }
        };
    }

    public CustomThreadFactoryBuilder setNamePrefix(String namePrefix) {
        // Null is rejected with NullPointerException, so once a prefix is set it cannot be cleared
        // back to default naming.
        Objects.requireNonNull(namePrefix);
        this.namePrefix = namePrefix;
        return this;
    }

    public CustomThreadFactoryBuilder setDaemon(boolean daemon) {
        this.daemon = daemon;
        return this;
    }

    /**
     * Accepts 1 to 10, which is Thread.MIN_PRIORITY to Thread.MAX_PRIORITY; for example, 11 throws
     * "Thread priority (11) must be <= 10" and leaves the previous priority in place.
     */
    public CustomThreadFactoryBuilder setPriority(int priority) {
        if (priority < Thread.MIN_PRIORITY) {
            throw new IllegalArgumentException(String.format("Thread priority (%s) must be >= %s", priority, Thread.MIN_PRIORITY));
        }

        if (priority > Thread.MAX_PRIORITY) {
            throw new IllegalArgumentException(String.format("Thread priority (%s) must be <= %s", priority, Thread.MAX_PRIORITY));
        }

        this.priority = priority;
        return this;
    }

    public ThreadFactory build() {
        return build(this);
    }
}
