/*
 * Runs save-to-folder notifications and manages their scheduled tasks, delegating parameter
 * handling, task creation, path validation and error codes to SaveToFolderTaskFactory. For
 * scheduling, the factory turns a generic IParameter into a SaveToFolderParameter. Its ids, task
 * name and binary value go to the scheduler together with the current user's id, and an update
 * replaces only the stored callback payload. A send runs only when the storage-enabled property is
 * present and true. It then builds a runnable task, starts it and blocks for a timeout that
 * registerConfigurationProperties registers with a default. Factory and task-manager failures are
 * rewrapped as NotificationException with the original message code and the Unknown exception
 * code.
 */
package com.samsung.solution.app.reports.central.business.notification;

import com.samsung.solution.app.reports.common.localapi.notification.ISaveToFolderNotificationService;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration.IConfigurationManagement;

import net.xoaframework.ext.types.IParameter;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.notification.INotificationService;
import net.xoaframework.notification.NotificationException;
import net.xoaframework.scheduler.IScheduledTaskInfo;
import net.xoaframework.scheduler.ITask;
import net.xoaframework.scheduler.ITaskManagerService;
import net.xoaframework.scheduler.ITaskSchedulerService;
import net.xoaframework.scheduler.TaskFactoryException;
import net.xoaframework.scheduler.TaskManagerException;
import net.xoaframework.solutionplatform.aa.SecurityUtils;

import org.apache.log4j.Logger;

/**
 * Implementation of Save to folder notification service
 *
 */
public class SaveToFolderNotificationService implements ISaveToFolderNotificationService {
    
    public Logger logger = Logger.getLogger(SaveToFolderNotificationService.class.getName());
    
    /**
     * 1000 * 60 * 5 = 300000, which is five minutes when read as milliseconds; registered as the
     * default for the task timeout that send passes to waitForComplete.
     */
    public static final long DEFAULT_TASK_EXECUTION_TIMEOUT = 1000 * 60 * 5;
    
    /**
     * Supplies parameter conversion, runnable tasks, path validation and the internal error code
     * used when no better code exists.
     */
    private final SaveToFolderTaskFactory taskFactorySpiService;
    private final ITaskSchedulerService taskSchedulerService;
    private final ITaskManagerService taskManagerService;
    private final IConfigurationManagement configurationManagement;
    
    public SaveToFolderNotificationService(final SaveToFolderTaskFactory taskFactorySpiService,
            final ITaskSchedulerService taskSchedulerService, final ITaskManagerService taskManagerService,
            final IConfigurationManagement configurationManagement) {
        this.taskFactorySpiService = taskFactorySpiService;
        this.taskSchedulerService = taskSchedulerService;
        this.taskManagerService = taskManagerService;
        this.configurationManagement = configurationManagement;
    }
    
    /**
     * Registers the timeout and two file-handling settings with their defaults; the last two also
     * pass their enum class, so their values are typed by FileExistsAction and FileNamePattern.
     */
    public void registerConfigurationProperties() {
        this.configurationManagement.register("app.reportext.notification.task.timeout",
                DEFAULT_TASK_EXECUTION_TIMEOUT);
        this.configurationManagement.register("app.reportext.notification.storage.file.exists.action",
                FileExistsAction.RENAME, FileExistsAction.class);
        this.configurationManagement.register("app.reportext.notification.storage.file.name.pattern",
                FileNamePattern.DATE_F_TASKNAME, FileNamePattern.class);
    }
    
    /**
     * @see net.xoaframework.notification.INotificationService#instanceIParameter(boolean)
     */
    @Override
    public IParameter instanceIParameter(boolean isDefaultParams) {
        return new SaveToFolderParameter(isDefaultParams);
    }
    
    /**
     * @see net.xoaframework.notification.INotificationService#createScheduledTask(net.xoaframework.ext.types.IParameter)
     */
    @Override
    public IScheduledTaskInfo createScheduledTask(final IParameter parameter) throws NotificationException {
        try {
            // Converts and checks the generic parameter; a failure surfaces as
            // TaskFactoryException and is rewrapped below.
            SaveToFolderParameter saveToFolderParameter = this.taskFactorySpiService.processParams(parameter);
            // The binary value becomes the task's callback payload, and the caller's user id from
            // SecurityUtils becomes the task's user, with RescheduleIfActive as the recurring
            // rule.
            IScheduledTaskInfo scheduledTaskInfo = this.taskSchedulerService.instanceScheduledTaskInfo(
                    saveToFolderParameter.getApplicationId(), saveToFolderParameter.getTaskName(),
                    saveToFolderParameter.getTaskType(), saveToFolderParameter.getFactoryProviderId(),
                    saveToFolderParameter.getFactoryServiceId(), saveToFolderParameter.getBinaryValue(),
                    SecurityUtils.getUserId(),
                    IScheduledTaskInfo.ScheduledTaskRecurringRuleEnum.RescheduleIfActive);
            this.logger.info("Created scheduled task id=" + scheduledTaskInfo.getResourceId() + " name="
                    + scheduledTaskInfo.getTaskName());
            return scheduledTaskInfo;
        } catch (TaskFactoryException e) {
            throw new NotificationException(e.getMessageCode(), NotificationException.NotificationExceptionCode.Unknown, e.getMessage(), e);
        }
    }
    
    /**
     * @see net.xoaframework.notification.INotificationService#updateScheduledTask(net.xoaframework.scheduler.IScheduledTaskInfo,
     * net.xoaframework.ext.types.IParameter)
     */
    @Override
    public IScheduledTaskInfo updateScheduledTask(final IScheduledTaskInfo scheduledTaskInfo, final IParameter parameter)
            throws NotificationException {
        // Checked before processing because the update mutates the passed task info; the error
        // code comes from the factory, since there is no exception to take one from.
        if (scheduledTaskInfo == null) {
            throw new NotificationException(this.taskFactorySpiService.instanceInternalErrorCode(),
                    NotificationException.NotificationExceptionCode.Unknown, "updateScheduledTask: Scheduled task info is null");
        }
        try {
            SaveToFolderParameter saveToFolderParameter = this.taskFactorySpiService.processParams(parameter);
            // Only the callback payload is replaced; the name, type and ids stay those of the
            // existing task, and update writes the change to the scheduler.
            scheduledTaskInfo.setCallbackParam(saveToFolderParameter.getBinaryValue());
            this.taskSchedulerService.update(scheduledTaskInfo);
            this.logger.info("Updated scheduled task id=" + scheduledTaskInfo.getResourceId() + " name="
                    + scheduledTaskInfo.getTaskName());
            return scheduledTaskInfo;
        } catch (TaskManagerException e) {
            throw new NotificationException(e.getMessageCode(), NotificationException.NotificationExceptionCode.Unknown, e.getMessage(), e);
        } catch (TaskFactoryException e) {
            throw new NotificationException(e.getMessageCode(), NotificationException.NotificationExceptionCode.Unknown, e.getMessage(), e);
        }
    }
    
    /**
     * @see net.xoaframework.notification.INotificationService#send(net.xoaframework.ext.types.IParameter)
     */
    @Override
    public void send(final IParameter parameter) throws NotificationException {
        try {
            // if storage enabled
            IProperty<?> storageEnabledProperty = parameter.getParameterValue(STORAGE_ENABLED_PROPERTY);
            // An absent property is treated the same as a false value.
            if (storageEnabledProperty == null) {
                this.logger.debug("Notification storage is disabled. Skipping the notification");
                return;
            }
            // The value goes through String.valueOf and then parseBoolean, so only a
            // case-insensitive "true" enables storage; a null value becomes "null" and gives
            // false, and so does "yes".
            boolean storageEnabled = Boolean.parseBoolean(String.valueOf((Object) storageEnabledProperty.getValue()));
            if (!storageEnabled) {
                this.logger.debug("Notification storage is disabled. Skipping the notification");
                return;
            }
            
            ITask runnableTask = this.taskFactorySpiService.createRunnableTask(parameter);
            this.logger.info("Running notification. Running task id=" + runnableTask.getResourceId() + " name="
                    + runnableTask.getTaskName());
            // The task must be started before waiting on it; the wait blocks this caller until the
            // task completes or the timeout passes.
            this.taskManagerService.start(runnableTask);
            // The timeout is read from configuration on every send, so a changed value applies
            // from the next call.
            this.taskManagerService.waitForComplete(
                    this.configurationManagement
                            .getLongConfigurationProperty("app.reportext.notification.task.timeout"),
                    runnableTask);
            this.logger.info("Notification task finished. Running task id=" + runnableTask.getResourceId() + " name="
                    + runnableTask.getTaskName() + " state=" + runnableTask.getCompletedTaskState() + "(description="
                    + runnableTask.getCompletedTaskStateDescription() + ")");
        } catch (TaskFactoryException e) {
            throw new NotificationException(e.getMessageCode(), NotificationException.NotificationExceptionCode.Unknown, e.getMessage(), e);
        } catch (TaskManagerException e) {
            throw new NotificationException(e.getMessageCode(), NotificationException.NotificationExceptionCode.Unknown, e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new NotificationException(this.taskFactorySpiService.instanceInternalErrorCode(),
                    NotificationException.NotificationExceptionCode.Unknown, e.getMessage(), e);
        }
    }
    
    @Override
    public String getAlgorithm() {
        // ALGORITHM is inherited from the implemented service interface.
        return ALGORITHM;
    }
    
    @Override
    public String getId() {
        // The service id is the fully qualified name of this class.
        return SaveToFolderNotificationService.class.getName();
    }
    
    @Override
    public String getProviderId() {
        return "Samsung.UniThru";
    }
    
    @Override
    public String getServiceClassName() {
        // The service is exposed under the generic INotificationService interface name, not under
        // this class's name.
        return INotificationService.class.getName();
    }
    
    public void validateStoragePath(final String storagePath, final boolean authEnabled, final String authLogin,
            final String authPassword) throws NotificationException {
        // Pure delegation; any NotificationException from the factory reaches the caller
        // unchanged.
        this.taskFactorySpiService.validateStoragePath(storagePath, authEnabled, authLogin, authPassword);
    }
    
}
