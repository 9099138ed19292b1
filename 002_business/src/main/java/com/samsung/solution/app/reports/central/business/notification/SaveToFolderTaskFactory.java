/*
 * Builds save-to-folder tasks for the scheduler, either from a parameter object or from bytes
 * written by Java serialization. Bytes are read back with ObjectInputStream and cast to
 * SaveToFolderParameter. processParams then stamps the owning ids and task type and fills in
 * defaults, validateParams checks the result, and every task is built with the same configuration
 * management and event admin services. Failures surface as TaskFactoryException, which deserialize
 * turns into DeserializerException. Every message code this factory raises is resolved through the
 * remote UI portal extension.
 */
package com.samsung.solution.app.reports.central.business.notification;

import com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration.IConfigurationManagement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.UUID;

import net.xoaframework.ext.types.IParameter;
import net.xoaframework.messagecode.IMessageCode;
import net.xoaframework.notification.NotificationException;
import net.xoaframework.scheduler.TaskFactoryException;
import net.xoaframework.solutionplatform.aa.SecurityUtils;
import net.xoaframework.solutionplatform.remoteui.IRemoteUiPortalServiceExtension;
import net.xoaframework.solutionplatform.utils.OsgiUtils;
import net.xoaframework.spi.scheduler.ITaskFactorySpiService;
import net.xoaframework.spi.types.DeserializerException;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.EventAdmin;

/**
 * Service provider for SaveToFolderTask
 */
public class SaveToFolderTaskFactory implements
        ITaskFactorySpiService<SaveToFolderParameter> {

    private static final Logger logger = Logger.getLogger(SaveToFolderTaskFactory.class);

    /**
     * Turns message code ids into IMessageCode objects for the exceptions thrown here, including
     * those from storage path checks.
     */
    private final IRemoteUiPortalServiceExtension remoteUiPortalServiceExtension;

    private final EventAdmin eventAdminService;

    /**
     * Used only to read the bundle whose application id is stamped onto each parameter.
     */
    private final BundleContext bundleContext;

    private final IConfigurationManagement configurationManagement;

    public SaveToFolderTaskFactory(BundleContext bundleContext,
                                   IRemoteUiPortalServiceExtension remoteUiPortalServiceExtension,
                                   IConfigurationManagement configurationManagement,
                                   EventAdmin eventAdminService) {
        this.bundleContext = bundleContext;
        this.remoteUiPortalServiceExtension = remoteUiPortalServiceExtension;
        this.configurationManagement = configurationManagement;
        this.eventAdminService = eventAdminService;
    }

    /**
     * Builds the task directly, with no processParams or validateParams step, so callers must pass
     * a parameter that is already prepared.
     */
    @Override
    public SaveToFolderTask createRunnableTask(SaveToFolderParameter taskProperties) {
        logger.info("Creating runnable task. " + taskProperties);
        return new SaveToFolderTask(taskProperties, this.configurationManagement, this.eventAdminService);
    }

    public SaveToFolderTask createRunnableTask(IParameter taskProperties)
            throws TaskFactoryException {
        logger.info("Creating runnable task. " + taskProperties);
        // Processing runs before validation so that the defaulted task name, type and user ids are
        // in place when isValid runs.
        SaveToFolderParameter parameter = this.processParams(taskProperties);
        this.validateParams(parameter);
        return new SaveToFolderTask(parameter, configurationManagement, eventAdminService);
    }

    @Override
    public SaveToFolderTask deserialize(byte[] binaryValue) throws DeserializerException {
        try {
            SaveToFolderParameter parameter = getTaskPropertiesFromBinary(binaryValue);
            processParams(parameter);
            return createRunnableTask(parameter);
        }
        catch (TaskFactoryException e) {
            // Only the code and a fixed message are kept; the original TaskFactoryException is not
            // attached as the cause.
            throw new DeserializerException(null, DeserializerException.DeserializerExceptionCode.Unknown, "Invalid taskParams");
        }
    }

    @Override
    public SaveToFolderParameter getTaskPropertiesFromBinary(byte[] binaryValue)
            throws TaskFactoryException {
        // A null array throws NullPointerException here, before the try block, instead of a
        // TaskFactoryException.
        logger.info("Deserializing task parameters from byte array. Length=" + binaryValue.length);

        ByteArrayInputStream is = null;
        ObjectInputStream ois = null;
        try {
            is = new ByteArrayInputStream(binaryValue);
            ois = new ObjectInputStream(is);

            SaveToFolderParameter result = (SaveToFolderParameter) ois.readObject();
            // The decoded object is completed and checked before it is returned, so callers
            // receive either a processed, valid parameter or an exception.
            processParams(result);
            validateParams(result);
            return result;
        }
        catch (IOException e) {
            // Stream errors and unknown classes map to the same Unknown code, with a null message
            // code and the original exception as the cause.
            throw new TaskFactoryException(null, TaskFactoryException.TaskFactoryExceptionCode.Unknown, e.getMessage(), e);
        }
        catch (ClassNotFoundException e) {
            throw new TaskFactoryException(null, TaskFactoryException.TaskFactoryExceptionCode.Unknown, e.getMessage(), e);
        }
        finally {
            // closeQuietly ignores null and swallows close errors, so cleanup also works when the
            // ObjectInputStream constructor failed.
            IOUtils.closeQuietly(ois);
            IOUtils.closeQuietly(is);
        }
    }


    /**
     * Changes the given object in place and returns the same instance. The ids and the task type
     * are overwritten on every call, but the task name and user ids are only set when they are
     * null. Repeated calls therefore keep the first generated name.
     */
    public SaveToFolderParameter processParams(IParameter parameter) throws TaskFactoryException {
        logger.info("Processing task parameters:" + parameter);
        if (!(parameter instanceof SaveToFolderParameter)) {
            throw new TaskFactoryException(this.instanceInternalErrorCode(), TaskFactoryException.TaskFactoryExceptionCode.InvalidTaskProperties);
        }
        SaveToFolderParameter convertedParameter = (SaveToFolderParameter) parameter;
        convertedParameter.setApplicationId(OsgiUtils.getApplicationId(this.bundleContext.getBundle()));
        convertedParameter.setFactoryProviderId(this.getProviderId());
        convertedParameter.setFactoryServiceId(this.getId());

        if (convertedParameter.getTaskName() == null) {
            // For example, a null name becomes ALGORITHM followed by a random UUID, so each
            // unnamed task gets its own name.
            convertedParameter
                    .setTaskName(SaveToFolderNotificationService.ALGORITHM + UUID.randomUUID().toString());
        }
        convertedParameter.setTaskType(SaveToFolderNotificationService.TASK_TYPE);

        if (convertedParameter.getUserId() == null) {
            // The fallback user comes from the current security context, so the result depends on
            // the thread that calls this method.
            convertedParameter.setUserId(SecurityUtils.getUserId());
        }
        if (convertedParameter.getUserResourceId() == null) {
            convertedParameter.setUserResourceId(SecurityUtils.getUserResourceId());
        }
        return convertedParameter;
    }
    
    @Override
    public void validateParams(SaveToFolderParameter taskProperties) throws TaskFactoryException {
        // Validity is decided entirely by the parameter's own isValid.
        if (!taskProperties.isValid()) {
            logger.error("Task parameters are invalid");
            throw new TaskFactoryException(this.instanceInternalErrorCode(), TaskFactoryException.TaskFactoryExceptionCode.InvalidTaskProperties);
        }
    }
    
    public void validateParams(byte[] taskProperties) throws TaskFactoryException {
        // Decoding already processes and validates the parameter, so an invalid payload throws
        // during decoding.
        SaveToFolderParameter parameter = getTaskPropertiesFromBinary(taskProperties);
        validateParams(parameter);
    }

    /**
     * This single internal-error code is used by processParams and validateParams.
     */
    public IMessageCode instanceInternalErrorCode() {
        return this.remoteUiPortalServiceExtension.getRegisteredMessageCode("app.reportext.central.business.notification.internal.error");
    }

    public IMessageCode instanceMessageCode(String messageCodeId) {
        return this.remoteUiPortalServiceExtension.getRegisteredMessageCode(messageCodeId);
    }


    /**
     * Stored on each parameter as its factory service id.
     */
    public String getId() {
        return SaveToFolderTaskFactory.class.getName();
    }

    /**
     * Stored on each parameter as its factory provider id.
     */
    public String getProviderId() {
        return "Samsung.UniThru";
    }

    public String getAlgorithm() {
        return SaveToFolderNotificationService.ALGORITHM;
    }

    /**
     * Returns the SPI interface name rather than this class's name.
     */
    public String getServiceClassName() {
        return ITaskFactorySpiService.class.getName();
    }

    /**
     * Delegates the check to SaveToFolderTask.validatePath. Only the ok id counts as success, and
     * any other returned id is resolved and formatted into the thrown NotificationException.
     */
    public void validateStoragePath(String storagePath, boolean authEnabled, String authLogin, String authPassword)
            throws NotificationException {
        String resultMessageCodeId = SaveToFolderTask.validatePath(storagePath, authEnabled, authLogin, authPassword);
        if (!"app.reportext.central.business.notification.ok".equals(resultMessageCodeId)) {
            IMessageCode messageCode = remoteUiPortalServiceExtension.getRegisteredMessageCode(resultMessageCodeId);
            throw new NotificationException(messageCode,
                    NotificationException.NotificationExceptionCode.Unknown,
                    messageCode.getMessageFormat().format(null));
        }

    }
}
