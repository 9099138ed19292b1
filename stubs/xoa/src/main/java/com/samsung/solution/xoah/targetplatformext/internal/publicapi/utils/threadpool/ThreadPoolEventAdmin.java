// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils.threadpool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Posts events through an EventAdmin from its own pool of threads (at most maxThreads, a queue of
 * queueSize events), so the poster does not wait for the handlers.
 */
public class ThreadPoolEventAdmin {

    private final EventAdmin eventAdmin;
    private final ThreadPoolExecutor pool;

    public ThreadPoolEventAdmin(EventAdmin eventAdmin, final String name, int maxThreads, long keepAlive,
            TimeUnit unit, int queueSize) {
        this.eventAdmin = eventAdmin;
        this.pool = new ThreadPoolExecutor(maxThreads, maxThreads, keepAlive, unit,
                new ArrayBlockingQueue<Runnable>(queueSize), r -> {
                    Thread t = new Thread(r, name);
                    t.setDaemon(true);
                    return t;
                });
        this.pool.allowCoreThreadTimeOut(true);
    }

    /** Queues the event; throws RejectedExecutionException when the queue is full or after shutdown. */
    public void postEvent(final Event event) {
        pool.execute(() -> eventAdmin.sendEvent(event));
    }

    /** Posts no more events; those queued are still delivered. */
    public void shutdown() {
        pool.shutdown();
    }

    /** Waits for the queued events after a shutdown; false if the time ran out. */
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return pool.awaitTermination(timeout, unit);
    }
}
