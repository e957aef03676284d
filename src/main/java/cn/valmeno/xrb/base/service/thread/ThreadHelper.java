/*
 * Sends Runnables to the main thread, to one shared cached pool, or to single-thread executors
 * kept by name. cachedPool, asyncPool and backgroundPool are the same pool, whose threads are
 * named "qt-thread-pool-" plus a counter. dispatch chooses between running inline and handing off
 * from the ThreadMode, the current thread and a force flag.
 */
package cn.valmeno.xrb.base.service.thread;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadHelper {
    /**
     * 获取系统缓冲池线程，用于需要大量执行时间短暂的线程任务
     */
    public static final ExecutorService cachedPool = Executors.newCachedThreadPool(new CountingThreadFactory("qt-thread-pool-"));
    /**
     * Aliases of cachedPool, not separate pools; all work sent to them shares the same threads.
     */
    public static final ExecutorService asyncPool = cachedPool;
    //异步队列
    public static final ExecutorService backgroundPool = asyncPool;
    static Handler mainHandler;

    /**
     * Name to single-thread executor; every access synchronizes on the map itself.
     */
    static Map<String, Executor> namedExecutors;

    static {
        Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() + 1);
        namedExecutors = new HashMap<>();
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Inline on the main looper, otherwise posted, so the runnable may run before or after this
     * returns.
     */
    public static void runOnMainThread(final Runnable runnable) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Always posts, even from the main thread, and runs after time milliseconds.
     */
    public static void postDelayed2(final Runnable runnable, long time) {
        getMainHandler().postDelayed(runnable, time);
    }

    /**
     * Runs inline when the current thread already has this name, so a task submitted from inside
     * its own named executor does not wait behind itself.
     */
    public static void executeOnNamedThread(final String name, final Runnable runnable) {
        Executor executor;
        if (name.equals(Thread.currentThread().getName())) {
            runnable.run();
        } else {
            synchronized (namedExecutors) {
                executor = namedExecutors.get(name);
                if (executor == null) {
                    // One thread and an unbounded queue, so tasks for one name run one at a time
                    // in submission order; NamedThreadFactory names each thread exactly name,
                    // which the check above compares.
                    executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
                    namedExecutors.put(name, executor);
                }
                executor.execute(runnable);
            }
        }
    }

    public static void execute(Runnable runnable) {
        execute(ThreadMode.ASYNC, runnable);
    }

    /**
     * Only ASYNC is forced; e.g. execute(MAIN, r) on the main thread runs r at once, while
     * dispatch(MAIN, true, r) posts it.
     */
    public static void execute(@NonNull ThreadMode threadMode, Runnable runnable) {
        dispatch(threadMode, threadMode == ThreadMode.ASYNC, runnable);
    }


    public static void dispatch(@NonNull ThreadMode threadMode, boolean force, final Runnable runnable) {
        String threadName;
        switch (threadMode) {
            case MAIN:
                if (Looper.getMainLooper() == Looper.myLooper() && !force) {
                    runnable.run();
                } else {
                    getMainHandler().post(runnable);
                }
                break;
            case BACKGROUD:
                // From the main thread, or when forced, the task goes to the pool; otherwise it
                // runs inline.
                if (Looper.getMainLooper() == Looper.myLooper() || force) {
                    asyncPool.execute(runnable);
                } else {
                    runnable.run();
                }
                break;
            case COMPU:
                threadName = Thread.currentThread().getName();
                // Inline only on threads named "qt-pool-cpu-..."; the pool's own threads are
                // "qt-thread-pool-...", so calls from them still go to the pool.
                if (!force && threadName.startsWith("qt-pool-cpu-"))
                    runnable.run();
                else
                    asyncPool.execute(runnable);
                break;
            case ASYNC:
                asyncPool.execute(runnable);
                break;
            case IO:
                threadName = Thread.currentThread().getName();
                // Same rule with "qt-pool-io-"; backgroundPool is the same cached pool.
                if (!force && threadName.startsWith("qt-pool-io-"))
                    runnable.run();
                else
                    backgroundPool.execute(runnable);
                break;
            case POSTING:
                runnable.run();
                break;
            default:
                runnable.run();
                break;
        }
    }


    /**
     * Creates non-daemon, normal-priority threads all named namePrefix, in the security manager's
     * group when one is installed.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        protected final ThreadGroup group;
        protected final String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix,
                    0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }


    /**
     * Appends a counter from 1, giving names such as prefix1, prefix2.
     */
    public static class CountingThreadFactory extends NamedThreadFactory {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public CountingThreadFactory(String namePrefix) {
            super(namePrefix);
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(group, r, namePrefix + threadCount.getAndIncrement(), 0L);
            if (thread.isDaemon())
                thread.setDaemon(false);
            if (thread.getPriority() != Thread.NORM_PRIORITY)
                thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }
}
