package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.xoaframework.scheduler.IScheduledTaskInfo;
import net.xoaframework.scheduler.ITaskSchedulerService;
import net.xoaframework.scheduler.TaskManagerException;

/**
 * Stand-in for the host's task scheduler: keeps each scheduled task as it was created or last
 * updated (a caller's change to its copy counts once it calls update). When a task is due the
 * host's start fires it with the `task` command.
 */
class HostTaskScheduler implements ITaskSchedulerService {

    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, Info> stored = new ConcurrentHashMap<Long, Info>();

    @Override
    public IScheduledTaskInfo instanceScheduledTaskInfo(String applicationId, String taskName, String taskType,
            String factoryProviderId, String factoryServiceId, byte[] callbackParam, String userId,
            IScheduledTaskInfo.ScheduledTaskRecurringRuleEnum recurringRule) {
        Info info = new Info(ids.incrementAndGet(), taskName, factoryProviderId, factoryServiceId, callbackParam);
        stored.put(info.resourceId, info.copy());
        return info;
    }

    @Override
    public void update(IScheduledTaskInfo scheduledTaskInfo) throws TaskManagerException {
        Long id = scheduledTaskInfo.getResourceId();
        if (!(scheduledTaskInfo instanceof Info) || !stored.containsKey(id)) {
            throw new TaskManagerException(null, "no scheduled task " + id, null);
        }
        stored.put(id, ((Info) scheduledTaskInfo).copy());
    }

    /** The scheduled task as stored. */
    Info get(Long id) {
        Info info = stored.get(id);
        if (info == null) {
            throw new IllegalArgumentException("no scheduled task " + id);
        }
        return info;
    }

    /** A scheduled task: the factory (provider and service id) that makes it from the callback parameter. */
    static final class Info implements IScheduledTaskInfo {
        final Long resourceId;
        final String taskName;
        final String factoryProviderId;
        final String factoryServiceId;
        byte[] callbackParam;

        Info(Long resourceId, String taskName, String factoryProviderId, String factoryServiceId, byte[] callbackParam) {
            this.resourceId = resourceId;
            this.taskName = taskName;
            this.factoryProviderId = factoryProviderId;
            this.factoryServiceId = factoryServiceId;
            this.callbackParam = callbackParam.clone();
        }

        Info copy() {
            return new Info(resourceId, taskName, factoryProviderId, factoryServiceId, callbackParam);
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
        public void setCallbackParam(byte[] callbackParam) {
            this.callbackParam = callbackParam.clone();
        }
    }
}
