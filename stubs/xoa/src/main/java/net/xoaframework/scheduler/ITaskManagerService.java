// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.scheduler;

/** Runs tasks. */
public interface ITaskManagerService {

    void start(ITask task) throws TaskManagerException;

    /** Waits until the task has completed. */
    void waitForComplete(ITask task) throws TaskManagerException;

    /** Waits until the task has completed or the timeout (ms) has passed. */
    void waitForComplete(long timeoutMillis, ITask task) throws TaskManagerException;
}
