package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局线程池：IO 线程、单线程和主线程。
 * The IO pool runs its work one job after another (disk work: DownloadDao's insert must land before the update
 * that uses the new row id), the single pool is a second, separate queue, the main executor posts to the main looper.
 */
public class TaskExecutors {

    private static volatile TaskExecutors instance;

    /**
     * One thread, so IO jobs run strictly in the order they were submitted. A pool with more
     * threads would let the update overtake the insert.
     */
    private final ExecutorService ioPool = Executors.newSingleThreadExecutor(new NamedThreadFactory("io"));
    private final ExecutorService singlePool = Executors.newSingleThreadExecutor(new NamedThreadFactory("single"));
    /**
     * This always posts, even from the main thread, so the command runs later and never inline.
     */
    private final Executor mainExecutor = command -> getMainHandler().post(command);

    public static TaskExecutors getInstance() {
        if (instance == null) {
            synchronized (TaskExecutors.class) {
                if (instance == null) {
                    instance = new TaskExecutors();
                }
            }
        }
        return instance;
    }

    public Executor getIoPool() {
        return ioPool;
    }

    public Executor getSinglePool() {
        return singlePool;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public Handler getMainHandler() {
        // A new Handler is created on every call; each one posts to the same main looper.
        return new Handler(Looper.getMainLooper());
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names look like "TaskExecutors-io-1". The number goes up when a thread dies from a
            // thrown task and is replaced.
            Thread thread = new Thread(r, "TaskExecutors-" + name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the process alive, so queued work can be lost when the
            // process ends.
            thread.setDaemon(true);
            return thread;
        }
    }
}
