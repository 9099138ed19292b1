// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.scheduler;

/** A scheduled task: what the scheduler keeps to make and run it when due. */
public interface IScheduledTaskInfo {

    enum ScheduledTaskRecurringRuleEnum {
        RescheduleIfActive
    }

    Long getResourceId();

    String getTaskName();

    void setCallbackParam(byte[] callbackParam);
}
