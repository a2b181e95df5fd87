// Stand-in for the host's thread-pool factory (kd.bos.threads.ThreadPools): named daemon pools on
// java.util.concurrent; work submitted through them runs under the submitting thread's request context.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadPools {
    private static final Log LOGGER = LogFactory.getLog(ThreadPools.class);
    private static final ExecutorService ONCE = Executors.newCachedThreadPool(factory("executeOnce"));

    /** Runs the task once on a pooled daemon thread. */
    public static void executeOnce(String name, Runnable task) {
        ONCE.execute(withContext(() -> {
            Thread thread = Thread.currentThread();
            String old = thread.getName();
            thread.setName(name);
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                LOGGER.error(name + " failed", e);
            } finally {
                thread.setName(old);
            }
        }));
    }

    public static ThreadPool newCachedThreadPool(String name) {
        return new ThreadPool(Executors.newCachedThreadPool(factory(name)));
    }

    /** A fixed pool of the given size whose tasks carry the submitter's request context. */
    public static ExecutorService newExecutorService(String name, int size) {
        return new ContextExecutorService(Executors.newFixedThreadPool(size, factory(name)));
    }

    /** Wraps the task so that it runs under the request context of the calling thread. */
    public static Runnable withContext(Runnable task) {
        RequestContext context = RequestContext.get();
        return () -> {
            RequestContext previous = RequestContext.get();
            RequestContext.set(context);
            try {
                task.run();
            } finally {
                RequestContext.set(previous);
            }
        };
    }

    static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
