package com.lanretro.symatk;

import java.util.Collections;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs RunnableTasks one at a time on a worker thread, the highest priority first.
 */
class TaskExecutor {
    /**
     * One thread and an unbounded queue, so tasks run one at a time. The reversed natural order
     * takes the greatest RunnableTask first, so every task must be Comparable.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(11, Collections.reverseOrder()));

    public void execute(RunnableTask task) {
        executor.execute(task);
    }
}
