package app.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Executors {
    public static ThreadPoolExecutor pool;
    public static final LinkedBlockingQueue queue;

    /**
     * One unit of work for the pool. Tasks are written with run or run2; each defaults to the
     * other, so a task overrides exactly one of them.
     */
    public interface Task<E> {
        default void run() {
            run2();
        }

        default void run2() {
            run();
        }
    }

    static {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // Core size is processors minus one, capped at 4 and floored at 2. 8 cores give 4 and 2
        // cores give 2. With an unbounded queue, extra tasks wait instead of starting threads
        // beyond the core size.
        int max = Math.max(2, Math.min(availableProcessors - 1, 4));
        LinkedBlockingQueue linkedBlockingQueue = new LinkedBlockingQueue();
        queue = linkedBlockingQueue;
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(max, (availableProcessors * 2) + 1, 30L, TimeUnit.SECONDS, linkedBlockingQueue);
        pool = threadPoolExecutor;
        // Idle core threads also end after 30 seconds.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    public static void execute(Task task) {
        new SoundTask(task).executeOnExecutor(pool, new Void[0]);
    }
}
