// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils.threadpool;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Posts events through an EventAdmin for a named pool of posters. Delivery is the EventAdmin's
 * postEvent (which does not make the poster wait for slow handlers); the host's own EventAdmin
 * delivers at once, so a script sees an event's effects in its next command.
 */
public class ThreadPoolEventAdmin {

    private final EventAdmin eventAdmin;
    private final String name;
    private volatile boolean shutdown;

    public ThreadPoolEventAdmin(EventAdmin eventAdmin, String name, int maxThreads, long keepAlive, TimeUnit unit,
            int queueSize) {
        this.eventAdmin = eventAdmin;
        this.name = name;
    }

    /** Posts the event; throws RejectedExecutionException after shutdown. */
    public void postEvent(Event event) {
        if (shutdown) {
            throw new RejectedExecutionException(name + " is shut down");
        }
        eventAdmin.postEvent(event);
    }

    /** Posts no more events. */
    public void shutdown() {
        shutdown = true;
    }

    /** Whether the poster is shut down (nothing is left to deliver once it is). */
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return shutdown;
    }
}
