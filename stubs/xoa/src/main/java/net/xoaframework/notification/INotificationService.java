// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.notification;

import net.xoaframework.ext.types.IParameter;
import net.xoaframework.scheduler.IScheduledTaskInfo;

/** A notification the host's report scheduler sends a generated report through. */
public interface INotificationService {

    IParameter instanceIParameter(boolean isDefaultParams);

    IScheduledTaskInfo createScheduledTask(IParameter parameter) throws NotificationException;

    IScheduledTaskInfo updateScheduledTask(IScheduledTaskInfo scheduledTaskInfo, IParameter parameter)
            throws NotificationException;

    void send(IParameter parameter) throws NotificationException;

    String getAlgorithm();

    String getId();

    String getProviderId();

    String getServiceClassName();
}
