// Stand-in for the host's named thread pool (kd.bos.threads.ThreadPool): runs work on a java.util.concurrent
// executor, carrying the caller's request context to the worker thread.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(ThreadPools.withContext(task));
    }
}
