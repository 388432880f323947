/*
 * Builds a thread pool that never queues tasks: each submission goes to an idle thread or starts a
 * new one, and each task renames its worker thread before running.
 */
package com.jy.base.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 核心线程数控制在2~6间，最大线程数无穷大，
 * 使用SynchronousQueue，任务不排队
 */
public class NamedThreadPoolExecutor extends ThreadPoolExecutor {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String namePrefix;

    public NamedThreadPoolExecutor(String namePrefix, int corePoolSize, int maximumPoolSize,
                                   BlockingQueue<Runnable> workQueue, boolean isDaemon) {

        // Threads beyond the core count end after 60 seconds idle.
        super(corePoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS,
                workQueue, new DaemonThreadFactory(isDaemon));

        this.namePrefix = namePrefix;
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {

        String suffix = null;
        if (runnable instanceof Thread) {
            suffix = ((Thread) runnable).getName();
        }
        // The counter advances per task, not per thread, so a reused thread gets a new name each
        // time, e.g. App-Engine-thread-3-@ followed by the task's hash code, or the task's name if
        // it is a Thread.
        thread.setName(namePrefix + "-thread-" + threadNumber.getAndIncrement() + "-" + (suffix != null ? suffix : ("@" + runnable.hashCode())));
    }

    public static ExecutorService newExecutor(String namePrefix, boolean isDaemon) {

        // Core size is twice the CPU count, capped at 6: 2 CPUs give 4, 8 CPUs give 6.
        int maxCoreThreads = 2 * CPU_COUNT;
        maxCoreThreads = Math.min(maxCoreThreads, 6);

        // The wrapper hides the ThreadPoolExecutor so callers cannot cast it back to change its
        // settings.
        return Executors.unconfigurableExecutorService(new NamedThreadPoolExecutor(
                namePrefix, maxCoreThreads, Integer.MAX_VALUE, new SynchronousQueue<Runnable>(), isDaemon));
    }

    //线程是否为守护线程，true:守护线程；false：普通线程
    private final static class DaemonThreadFactory implements ThreadFactory {

        private final boolean daemon;

        public DaemonThreadFactory(boolean daemon) {
            this.daemon = daemon;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Every worker runs at maximum priority; daemon status comes from the flag.
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.setDaemon(daemon);

            return thread;
        }
    }
}
