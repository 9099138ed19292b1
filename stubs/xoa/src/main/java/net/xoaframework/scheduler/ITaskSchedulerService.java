// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.scheduler;

/** Keeps scheduled tasks. */
public interface ITaskSchedulerService {

    /** A new scheduled task whose factory (by provider and service id) makes the task from callbackParam. */
    IScheduledTaskInfo instanceScheduledTaskInfo(String applicationId, String taskName, String taskType,
            String factoryProviderId, String factoryServiceId, byte[] callbackParam, String userId,
            IScheduledTaskInfo.ScheduledTaskRecurringRuleEnum recurringRule);

    void update(IScheduledTaskInfo scheduledTaskInfo) throws TaskManagerException;
}
