// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.scheduler;

/** How a task ended. */
public enum CompletedTaskStateEnum {
    CompletedNoErrors, Failed
}
