package host;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.xoaframework.scheduler.ITask;
import net.xoaframework.scheduler.ITaskManagerService;
import net.xoaframework.scheduler.TaskManagerException;

/**
 * Stand-in for the host's task manager: runs each started task on its own thread and keeps the
 * tasks it ran, so a script can see how the last one ended (lastTask).
 */
class HostTaskManager implements ITaskManagerService {

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "host-task");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<ITask, Future<?>> running = new ConcurrentHashMap<ITask, Future<?>>();
    private volatile ITask last;

    @Override
    public void start(ITask task) throws TaskManagerException {
        last = task;
        running.put(task, executor.submit(task));
    }

    @Override
    public void waitForComplete(ITask task) throws TaskManagerException {
        waitForComplete(Long.MAX_VALUE, task);
    }

    @Override
    public void waitForComplete(long timeoutMillis, ITask task) throws TaskManagerException {
        Future<?> future = running.get(task);
        if (future == null) {
            throw new TaskManagerException(null, "task " + task.getTaskName() + " was not started", null);
        }
        try {
            future.get(timeoutMillis, TimeUnit.MILLISECONDS);
            running.remove(task);
        } catch (TimeoutException e) {
            throw new TaskManagerException(null, "task " + task.getTaskName() + " did not complete in " + timeoutMillis + " ms", e);
        } catch (ExecutionException | InterruptedException e) {
            running.remove(task);
            throw new TaskManagerException(null, "task " + task.getTaskName() + " failed: " + e.getCause(), e);
        }
    }

    /** How the last task started ended: its name, completed state and description. */
    public Map<String, Object> lastTask() {
        return last == null ? null : describe(last);
    }

    static Map<String, Object> describe(ITask task) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("task", task.getTaskName());
        result.put("state", task.getCompletedTaskState());
        result.put("description", task.getCompletedTaskStateDescription());
        return result;
    }
}
