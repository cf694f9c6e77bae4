/*
 * Runs download tasks on background-priority threads with a queue bounded at 30 entries. addTask
 * returns false instead of blocking or throwing when the queue is full or the pool is shut down.
 * Abort and waitEnd both shut the pool down and wait for it, so after either one addTask returns
 * false.
 */
package lanmelia.ignrando.services;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadManager {

    public static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE_TIME = 5;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static final int MAX_QUEUE_SIZE = 30;
    private ThreadPoolExecutor mForBackgroundTasks;

    public DownloadThreadManager() {

        PriorityThreadFactory lowPriorityThreadFactory = new PriorityThreadFactory(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Core size is twice the cores minus two, at least one: 4 cores give 6 core threads and a
        // maximum of 8, while 1 core gives 0, raised to 1, with a maximum of 2.
        int nb = NUMBER_OF_CORES * 2 - 2;
        if (nb <= 0) nb = 1;
        mForBackgroundTasks = new ThreadPoolExecutor(nb, NUMBER_OF_CORES * 2, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE),
                lowPriorityThreadFactory);
    }

    public boolean addTask(Runnable r) {
        if (mForBackgroundTasks == null) return false;
        // Checking capacity first avoids the RejectedExecutionException that execute throws under
        // the default policy when the queue is full.
        if (mForBackgroundTasks.getQueue().remainingCapacity() == 0)
            return false;
        if (mForBackgroundTasks.isShutdown())
            return false;
        mForBackgroundTasks.execute(r);
        return true;
    }


    /**
     * A {@link ThreadFactory} that creates new threads at a preset thread priority.
     */
    public class PriorityThreadFactory implements ThreadFactory {
        private final int mThreadPriority;

        public PriorityThreadFactory(final int pThreadPriority) {
            mThreadPriority = pThreadPriority;
        }

        public Thread newThread(final Runnable pRunnable) {
            final Runnable r = new Runnable() {
                public void run() {
                    try {
                        // The priority is set inside the new thread because setThreadPriority
                        // applies to the calling thread. Failures are ignored so the task still
                        // runs.
                        android.os.Process.setThreadPriority(mThreadPriority);
                    } catch (Throwable t) {
                    }
                    pRunnable.run();

                }
            };
            return new Thread(r);
        }
    }

    public void Abort() {
        if (mForBackgroundTasks == null) return;
        // Clearing the queue before shutdown drops pending tasks, which shutdown alone would still
        // run. Running tasks are awaited by polling every millisecond, and an interrupt restores
        // the flag and returns early.
        mForBackgroundTasks.getQueue().clear();
        mForBackgroundTasks.shutdown();
        while (!mForBackgroundTasks.isTerminated())
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
    }

    public void waitEnd() {
        if (mForBackgroundTasks == null) return;
        // Unlike Abort, this keeps queued tasks, and they run before termination.
        mForBackgroundTasks.shutdown();
        while (!mForBackgroundTasks.isTerminated())
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
    }

    public long getQueSize() {
        if (mForBackgroundTasks == null) return 0;
        // This is the approximate count of threads running tasks, not the number queued.
        return mForBackgroundTasks.getActiveCount();
    }
}
