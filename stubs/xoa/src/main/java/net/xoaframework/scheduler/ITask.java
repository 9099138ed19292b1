// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.scheduler;

/** A task the task manager runs. */
public interface ITask extends Runnable {

    Long getResourceId();

    String getTaskName();

    CompletedTaskStateEnum getCompletedTaskState();

    String getCompletedTaskStateDescription();

    /** What the task left for its caller once completed (e.g. a data collection result). */
    Object getCompletedPrivateData();
}
