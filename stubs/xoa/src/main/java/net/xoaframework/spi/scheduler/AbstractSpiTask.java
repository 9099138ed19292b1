// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.scheduler;

import java.util.concurrent.atomic.AtomicLong;

import net.xoaframework.scheduler.CompletedTaskStateEnum;
import net.xoaframework.scheduler.ITask;
import net.xoaframework.spi.types.ISerializableSpi;

import org.osgi.service.event.EventAdmin;

/**
 * A task a bundle's task factory makes: run() runs runTask(), which sets the completed state; a
 * runtime exception out of runTask() fails the task with that exception as its description.
 */
public abstract class AbstractSpiTask implements ITask {

    private static final AtomicLong IDS = new AtomicLong();

    private final Long resourceId = IDS.incrementAndGet();
    private final String taskName;

    protected CompletedTaskStateEnum completedTaskState;
    protected String completedTaskStateDescription;

    public AbstractSpiTask(String applicationId, String taskName, String taskType, String userId,
            EventAdmin eventAdmin, String factoryProviderId, String factoryServiceId, String callbackProviderId,
            String callbackServiceId) {
        this.taskName = taskName;
    }

    protected abstract void runTask();

    /** The parameters the task was made from. */
    public abstract ISerializableSpi getCallbackProperties();

    public abstract Long getUserResourceId();

    @Override
    public void run() {
        try {
            runTask();
        } catch (RuntimeException e) {
            completedTaskState = CompletedTaskStateEnum.Failed;
            completedTaskStateDescription = e.toString();
        }
    }

    @Override
    public Long getResourceId() {
        return resourceId;
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public CompletedTaskStateEnum getCompletedTaskState() {
        return completedTaskState;
    }

    @Override
    public String getCompletedTaskStateDescription() {
        return completedTaskStateDescription;
    }

    @Override
    public Object getCompletedPrivateData() {
        return null;
    }
}
