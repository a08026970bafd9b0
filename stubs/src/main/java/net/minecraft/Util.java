// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The game's shared background executor. */
public final class Util {

    /** Tasks handed to the background executor that have not finished running. */
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final ExecutorService BACKGROUND = createBackground();

    private Util() {
    }

    public static ExecutorService m_183991_() {
        return BACKGROUND;
    }

    /** Harness-facing: whether every background task handed over so far has finished. */
    public static boolean backgroundIdle() {
        return PENDING.get() == 0;
    }

    private static ExecutorService createBackground() {
        int threads = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), task -> {
                    Thread thread = new Thread(task, "Background worker");
                    thread.setDaemon(true);
                    return thread;
                }) {
            @Override
            public void execute(Runnable task) {
                PENDING.incrementAndGet();
                super.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        PENDING.decrementAndGet();
                    }
                });
            }
        };
        // Idle threads end, so games started one after another in one JVM do not pile them up.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
