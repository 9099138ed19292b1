package com.samsung.solution.app.reports.central.business.notification;

import com.samsung.solution.app.reports.common.localapi.notification.ISaveToFolderNotificationService;
import com.samsung.solution.app.reports.common.localapi.notification.ISaveToFolderNotificationService.FileExistsAction;
import com.samsung.solution.app.reports.common.localapi.notification.ISaveToFolderNotificationService.FileNamePattern;
import com.samsung.solution.app.reports.common.localapi.notification.ISaveToFolderNotificationService.ReportFileExtension;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration.IConfigurationManagement;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils.XoaSystemTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.scheduler.CompletedTaskStateEnum;
import net.xoaframework.solutionplatform.reportimpl.IReportNotificationProperties;
import net.xoaframework.spi.scheduler.AbstractSpiTask;
import net.xoaframework.spi.types.ISerializableSpi;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.osgi.service.event.EventAdmin;

/**
 * Spi task processing save to folder notification request. Support for local
 * file system or SMB with authentication target destination.
 * 
 */
public class SaveToFolderTask extends AbstractSpiTask {

    private final static Logger logger = Logger.getLogger(SaveToFolderTask.class);

    private static final int MAXIMUM_INDEX = Integer.MAX_VALUE;

    private static final String RESULT_NAME_SEPARATOR = "-";
    private static final String FIRST_INDEX_FILENAME = "000000001";

    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");

    private final SimpleDateFormat timeStampFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

    static {
        Config.setProperty("jcifs.smb.client.disablePlainTextPasswords", "true");
    }

    /** Task parameters. */
    private final SaveToFolderParameter parameter;

    private final IConfigurationManagement configurationManagement;

    /**
     * Creates the task.
     * 
     * @param parameter
     *            parameter of the save to folder task
     * @param configurationManagement
     *            configuration management service
     * @param eventAdminService
     *            system event admin service
     */
    public SaveToFolderTask(SaveToFolderParameter parameter, IConfigurationManagement configurationManagement,
            EventAdmin eventAdminService) {
        super(parameter.getApplicationId(), parameter.getTaskName(), parameter.getTaskType(), parameter.getUserId(),
                eventAdminService, parameter.getFactoryProviderId(), parameter.getFactoryServiceId(),
                parameter.getFactoryProviderId(), parameter.getFactoryServiceId());
        this.parameter = parameter;
        this.configurationManagement = configurationManagement;
    }

    @Override
    public ISerializableSpi getCallbackProperties() {
        return parameter;
    }

    @Override
    public Long getUserResourceId() {
        return parameter.getUserResourceId();
    }

    /**
     * Saving the report in the storage defined by the parameter.
     */
    @Override
    protected void runTask() {
        logger.info("Running save to folder notification task. Id=" + getResourceId());

        // Checking that enabled storage
        IProperty<?> storageEnabledProperty = parameter
                .getParameterValue(ISaveToFolderNotificationService.STORAGE_ENABLED_PROPERTY);
        if (storageEnabledProperty != null
                && !Boolean.parseBoolean(String.valueOf(storageEnabledProperty.getValue()))) {
            // Storage is disabled. Just skipping notification
            logger.info("Notification storage is disabled. Skipping the notification");
            markTaskAsFailed("Notification storage is disabled. Skipping the notification.");
            return;
        }

        File reportFile;

        ReportFileExtension reportFileExtension;

        try {
            IProperty<?> fileExtension = parameter
                    .getParameterValue(ISaveToFolderNotificationService.FILE_EXTENSION_PROPERTY);
            if (fileExtension == null) {
                markTaskAsFailed("Unknown exported report extension");
                return;
            }
            String reportFileExtensionString = (String) fileExtension.getValue();
            reportFileExtension = ReportFileExtension.valueOf(reportFileExtensionString);
        } catch (RuntimeException e) {
            logger.error(e);
            markTaskAsFailed("Unknown exported report extension");
            return;
        }

        IProperty<?> generatedReportUrlProperty;

        switch (reportFileExtension) {
            case CSV:
                generatedReportUrlProperty = parameter
                        .getParameterValue(IReportNotificationProperties.GeneratedCsvReportUriProperty);
                break;
            case PDF:
                generatedReportUrlProperty = parameter
                        .getParameterValue(IReportNotificationProperties.GeneratedPdfReportUriProperty);
                break;
            case XML:
                generatedReportUrlProperty = parameter
                        .getParameterValue(IReportNotificationProperties.GeneratedXmlReportUriProperty);
                break;
            default:
                markTaskAsFailed("Unknown exported report extension");
                return;
        }

        if (generatedReportUrlProperty == null) {
            markTaskAsFailed("Parameter doesn't contain the required report URL property");
            return;
        }

        Object generatedReportUrlObject = generatedReportUrlProperty.getValue();
        if (!(generatedReportUrlObject instanceof URI)) {
            markTaskAsFailed("Parameter doesn't contain the valid report URL value");
            return;
        }
        URI generatedReportUrl = (URI) generatedReportUrlObject;
        reportFile = new File(generatedReportUrl);
        if (reportFile.exists() == false) {
            markTaskAsFailed("The required report URL property doesn't contain valid file path");
            return;
        }

        try {
            // Reading file name pattern from the configuration
            FileNamePattern fileNamePattern = configurationManagement.getEnumConfigurationProperty(
                    "app.reportext.notification.storage.file.name.pattern", FileNamePattern.class);

            // ********** Reading parameters **********
            IProperty<?> parameterValue = parameter
                    .getParameterValue(ISaveToFolderNotificationService.STORAGE_PATH_PROPERTY);
            if (parameterValue == null) {
                markTaskAsFailed("Parameter doesn't contain the storage path");
                return;
            }
            String destinationFolderPath = (String) parameterValue.getValue();

            String reportType = getStringValue(IReportNotificationProperties.ReportTypeProperty);

            String taskName = getStringValue(IReportNotificationProperties.ReportNameProperty);

            // Getting authentication enabled parameter
            IProperty<?> storageAuthEnabled = parameter
                    .getParameterValue(ISaveToFolderNotificationService.STORAGE_AUTHENTICATION_ENABLED_PROPERTY);
            if (storageAuthEnabled == null) {
                storageAuthEnabled = ISaveToFolderNotificationService.STORAGE_AUTHENTICATION_ENABLED_PROPERTY
                        .createPropertyWithValue(false);
            }
            Boolean storageAuthEnabledValue = (Boolean) storageAuthEnabled.getValue();
            boolean authEnabled = storageAuthEnabledValue != null && storageAuthEnabledValue;

            if (authEnabled) {
                // Storing report with authentication
                String errorDescription = saveReportWithAuth(reportFile, fileNamePattern, destinationFolderPath,
                        reportType, taskName);
                if (errorDescription != null) {
                    // Failed to store the report
                    markTaskAsFailed(errorDescription);
                    return;
                }
            } else {
                // Storing report without authentication
                String errorDescription = saveReportWithoutAuth(reportFile, fileNamePattern, destinationFolderPath,
                        reportType, taskName);
                if (errorDescription != null) {
                    // Failed to store the report
                    markTaskAsFailed(errorDescription);
                    return;
                }
            }

        } catch (IOException e) {
            logger.error("IOException while storing file to destination", e);
            markTaskAsFailed(e.getClass().getName() + "while storing file: " + e.getMessage());
            return;
        } catch (RuntimeException e) {
            logger.error("RuntimeException while storing file to destination", e);
            markTaskAsFailed(e.getClass().getName() + "while storing file: " + e.getMessage());
            return;
        }

        // Saved successfully
        completedTaskState = CompletedTaskStateEnum.CompletedNoErrors;
        completedTaskStateDescription = "Save to folder notification is completed.";
        logger.info("Completed save to folder notification task. Id=" + getResourceId());
    }

    /**
     * Saves the report to the destination folder with authentication specified
     * by parameters.
     * 
     * @param reportFile
     *            generated report file
     * @param fileNamePattern
     *            file name pattern
     * @param destinationFolderPath
     *            target destination folder for destination file
     * @param reportType
     *            Report type or null
     * @param taskName
     *            Task name or null
     * @return report saving error description string or null if no error occurs
     * @throws IOException
     *             IO error occurs while preparing destination path
     */
    private String saveReportWithAuth(File reportFile, FileNamePattern fileNamePattern, String destinationFolderPath,
            String reportType, String taskName) throws IOException {
        String smbPath = convertStoragePathToSmbPath(destinationFolderPath);
        if (smbPath == null) {
            return "The destination folder path value(" + destinationFolderPath + ") is invalid.";
        }

        // Authentication enabled -> login is required
        IProperty<?> parameterLogin = parameter
                .getParameterValue(ISaveToFolderNotificationService.STORAGE_AUTHENTICATION_LOGIN_PROPERTY);
        if (parameterLogin == null) {
            return "Empty login";
        }
        String authLogin = (String) parameterLogin.getValue();

        // Authentication enabled -> password is required
        IProperty<?> parameterPassword = parameter
                .getParameterValue(ISaveToFolderNotificationService.STORAGE_AUTHENTICATION_PASSWORD_PROPERTY);
        if (parameterPassword == null) {
            return "Empty password";
        }
        String authPassword = (String) parameterPassword.getValue();

        // Creating authentication instance to be used in SMB files
        // constructor
        NtlmPasswordAuthentication authentication = createNtlmPasswordAuthentication(authLogin, authPassword);

        // Computing destination folder
        SmbFile destinationFolder = computeSmbDestinationFolder(smbPath, authentication, fileNamePattern, taskName,
                reportType);
        if (destinationFolder == null || !destinationFolder.exists() || !destinationFolder.isDirectory()) {
            return "The destination folder path value(" + smbPath + ") is invalid.";
        }
        // Computing result file name
        String resultFileName = computeResultFileName(reportFile, fileNamePattern, taskName, reportType);
        if (resultFileName == null) {
            return "Failed to resolve result task name.";
        }
        SmbFile destinationFile = new SmbFile(destinationFolder, resultFileName);
        // Destination file calculated -> checks if the file already exists and
        // resolves it using the configured file exists action
        if (destinationFile.exists()) {
            // Computing file exists resolving action
            FileExistsAction fileExistsAction = configurationManagement.getEnumConfigurationProperty(
                    "app.reportext.notification.storage.file.exists.action", FileExistsAction.class);
            switch (fileExistsAction) {
                case RENAME:
                    destinationFile = computeSmbFileWithAlternativeName(destinationFolder, destinationFile,
                            fileNamePattern);
                    break;

                case OVERWRITE:
                    destinationFile.delete();
                    break;

                case CANCEL:
                    return "The destination file already exists and cancel file exists action selected.";

                default:
                    return "Unexpected file exists action provided";
            }
        }
        // Copying report file to the given destination
        if (reportFile.isDirectory()) {
            return "Not implemented: Report file is directory. This was unexpected, sorry";
        } else {
            InputStream sourceStream = null;
            OutputStream targetStream = null;
            try {
                sourceStream = new FileInputStream(reportFile);
                targetStream = destinationFile.getOutputStream();
                IOUtils.copy(sourceStream, targetStream);
            } finally {
                IOUtils.closeQuietly(sourceStream);
                IOUtils.closeQuietly(targetStream);
            }
        }
        return null;
    }

    /**
     * Computes file with alternative name based on the given file name
     * pattern in the given destination folder.
     * 
     * @param destinationFolder
     *            destination folder
     * @param destinationFile
     *            file with already exist name in the given destination folder
     * @param fileNamePattern
     *            file name pattern
     * @return file with alternative name
     * @throws IOException
     *             IO exception occurs
     */
    private SmbFile computeSmbFileWithAlternativeName(SmbFile destinationFolder, SmbFile destinationFile,
            FileNamePattern fileNamePattern) throws IOException {
        String baseFileName = FilenameUtils.getBaseName(destinationFile.getName());
        String suffix = FilenameUtils.getExtension(destinationFile.getName());

        boolean changeBaseFileName = FileNamePattern.REPORTTYPE_F.equals(fileNamePattern)
                || FileNamePattern.TASKNAME_F.equals(fileNamePattern);

        // Getting all files name from the given destination folder set
        Set<String> folderContents = new HashSet<String>(Arrays.asList(destinationFolder.list()));

        // Increasing the index until a free name is found
        for (int index = 1; index < MAXIMUM_INDEX; index++) {
            String alternativeName;
            if (changeBaseFileName) {
                alternativeName = appendSuffix(String.format("%09d", index), suffix);
            } else {
                alternativeName = appendSuffix(baseFileName + RESULT_NAME_SEPARATOR + String.format("%09d", index),
                        suffix);
            }
            if (!folderContents.contains(alternativeName)) {
                return new SmbFile(destinationFolder, alternativeName);
            }
        }
        throw new RuntimeException("Cannot find alternative file name. " + MAXIMUM_INDEX + " iterations were made");
    }

    /**
     * Saves the report to the destination folder without authentication
     * specified by parameters.
     * 
     * @param reportFile
     *            generated report file
     * @param fileNamePattern
     *            file name pattern
     * @param destinationFolderPath
     *            target destination folder for destination file
     * @param reportType
     *            Report type or null
     * @param taskName
     *            Task name or null
     * @return report saving error description string or null if no error occurs
     * @throws IOException
     *             IO error occurs while preparing destination path
     */
    private String saveReportWithoutAuth(File reportFile, FileNamePattern fileNamePattern,
            String destinationFolderPath, String reportType, String taskName) throws IOException {

        // Computing destination folder
        File destinationFolder = computeLocalDestinationFolder(destinationFolderPath, fileNamePattern, taskName,
                reportType);
        if (destinationFolder == null || !destinationFolder.exists() || !destinationFolder.isDirectory()) {
            return "The destination folder path value(" + destinationFolderPath + ") is invalid.";
        }
        // Computing result file name
        String resultFileName = computeResultFileName(reportFile, fileNamePattern, taskName, reportType);
        if (resultFileName == null) {
            return "Failed to resolve result task name.";
        }
        File destinationFile = new File(destinationFolder, resultFileName);
        // Destination file calculated -> checks if the file already exists and
        // resolves it using the configured file exists action
        try {
            if (destinationFile.exists()) {
                // Computing file exists resolving action
                FileExistsAction fileExistsAction = configurationManagement.getEnumConfigurationProperty(
                        "app.reportext.notification.storage.file.exists.action", FileExistsAction.class);
                switch (fileExistsAction) {
                    case RENAME:
                        destinationFile = computeLocalFileWithAlternativeName(destinationFolder, destinationFile,
                                fileNamePattern);
                        break;

                    case OVERWRITE:
                        FileUtils.forceDelete(destinationFile);
                        break;

                    case CANCEL:
                        return "The destination file already exists and cancel file exists action selected.";

                    default:
                        return "Unexpected file exists action provided";
                }
            }
            // Copying report file to the given destination
            if (reportFile.isDirectory()) {
                FileUtils.copyDirectory(reportFile, destinationFile);
            } else {
                FileUtils.copyFile(reportFile, destinationFile);
            }
            return null;
        } catch (IOException e) {
            FileUtils.deleteQuietly(destinationFile);
            throw e;
        }
    }

    /**
     * Computes target destination folder using the given lower level destination
     * path and file name pattern. For fulfilling the destination folder
     * directories are creates on the file system.
     * 
     * @param destinationFolderPath
     *            lower level destination folder
     * @param authentication
     *            authentication used for the SMB files
     * @param fileNamePattern
     *            file name pattern specified by the configuration
     * @param taskName
     *            Task name or null
     * @param reportName
     *            Report name or null
     * @return target destination folder using the given lower level destination
     *         path and file name pattern or null if the pattern isn't supported
     * @throws IOException
     *             IO error occurs when directories are created
     */
    private SmbFile computeSmbDestinationFolder(String destinationFolderPath,
            NtlmPasswordAuthentication authentication, FileNamePattern fileNamePattern, String taskName,
            String reportName) throws IOException {
        switch (fileNamePattern) {
            case TIMESTAMP:
            case TASKNAME_TIMESTAMP:
            case REPORTTYPE_TIMESTAMP:
            case REPORTTYPE:
            case TASKNAME:
                return new SmbFile(destinationFolderPath, authentication);

            case DATE_F_REPORTTYPE:
            case DATE_F_TASKNAME:
                return createSmbSubfolderIfRequired(destinationFolderPath,
                        dateFormatter.format(getCurrentTime()), authentication);

            case REPORTTYPE_F:
            case REPORTTYPE_F_TIMESTAMP:
                return createSmbSubfolderIfRequired(destinationFolderPath, reportName, authentication);

            case TASKNAME_F_TIMESTAMP:
            case TASKNAME_F:
                return createSmbSubfolderIfRequired(destinationFolderPath, taskName, authentication);

            default:
                return null;
        }
    }

    private SmbFile createSmbSubfolderIfRequired(String destinationFolderPath, String destinationSubfolderName,
            NtlmPasswordAuthentication authentication) throws IOException {
        if (!destinationSubfolderName.endsWith("/")) {
            destinationSubfolderName += "/";
        }
        SmbFile reportNameDirectory = new SmbFile(destinationFolderPath + destinationSubfolderName, authentication);
        if (!reportNameDirectory.exists()) {
            reportNameDirectory.mkdirs();
        }
        return reportNameDirectory;
    }

    private File computeLocalDestinationFolder(String destinationFolderPath, FileNamePattern fileNamePattern,
            String taskName, String reportName) {
        switch (fileNamePattern) {
            case TIMESTAMP:
            case TASKNAME_TIMESTAMP:
            case REPORTTYPE_TIMESTAMP:
            case REPORTTYPE:
            case TASKNAME:
                return new File(destinationFolderPath);

            case DATE_F_REPORTTYPE:
            case DATE_F_TASKNAME:
                return createLocalSubfolderIfRequired(destinationFolderPath, dateFormatter.format(getCurrentTime()));

            case REPORTTYPE_F:
            case REPORTTYPE_F_TIMESTAMP:
                return createLocalSubfolderIfRequired(destinationFolderPath, reportName);

            case TASKNAME_F_TIMESTAMP:
            case TASKNAME_F:
                return createLocalSubfolderIfRequired(destinationFolderPath, taskName);

            default:
                return null;
        }
    }

    private File createLocalSubfolderIfRequired(String destinationFolderPath, String destinationSubfolderName) {
        File reportNameDirectory = new File(FilenameUtils.concat(destinationFolderPath, destinationSubfolderName));
        // Tries to create sub folder if necessary
        if (!reportNameDirectory.exists()) {
            boolean directoryCreated = reportNameDirectory.mkdirs();
            if (!directoryCreated) {
                return null;
            }
        }
        return reportNameDirectory;
    }

    /**
     * Computes file with alternative name based on the given file name
     * pattern in the given destination folder.
     * 
     * @param destinationFolder
     *            destination folder
     * @param destinationFile
     *            file with already exist name in the given destination folder
     * @param fileNamePattern
     *            file name pattern
     * @return file with alternative name
     */
    private File computeLocalFileWithAlternativeName(File destinationFolder, File destinationFile,
            FileNamePattern fileNamePattern) {

        String baseFileName = FilenameUtils.getBaseName(destinationFile.getName());
        String suffix = FilenameUtils.getExtension(destinationFile.getName());

        boolean changeBaseFileName = FileNamePattern.REPORTTYPE_F.equals(fileNamePattern)
                || FileNamePattern.TASKNAME_F.equals(fileNamePattern);

        // Increasing the index until a free name is found
        for (int index = 1; index < MAXIMUM_INDEX; index++) {
            String alternativeName;
            if (changeBaseFileName) {
                alternativeName = appendSuffix(String.format("%09d", index), suffix);
            } else {
                alternativeName = appendSuffix(baseFileName + RESULT_NAME_SEPARATOR + String.format("%09d", index),
                        suffix);
            }
            File alternativeFile = new File(destinationFolder, alternativeName);
            if (!alternativeFile.exists()) {
                return alternativeFile;
            }
        }
        throw new RuntimeException("Cannot find alternative file name. " + MAXIMUM_INDEX + " iterations were made");
    }

    /**
     * Appends the given suffix to the file name if is suffix is not empty.
     * 
     * @param fileName
     *            file name
     * @param suffix
     *            suffix to append
     * @return file name with appended suffix
     */
    private String appendSuffix(String fileName, String suffix) {
        if (!StringUtils.isEmpty(suffix)) {
            fileName += "." + suffix;
        }
        return fileName;
    }

    /**
     * Computes file name for result file.
     * 
     * @param reportFile
     *            generated report file
     * @param fileNamePattern
     *            result file name pattern
     * @param taskName
     *            Task name or null
     * @param reportType
     *            Report type or null
     * @return result file name or null if invalid arguments are in place
     */
    private String computeResultFileName(File reportFile, FileNamePattern fileNamePattern, String taskName,
            String reportType) {
        String suffix = FilenameUtils.getExtension(reportFile.getName());

        String timeStamp = timeStampFormatter.format(getCurrentTime());

        switch (fileNamePattern) {
            case TIMESTAMP:
            case REPORTTYPE_F_TIMESTAMP:
            case TASKNAME_F_TIMESTAMP:
                return appendSuffix(timeStamp, suffix);

            case TASKNAME_TIMESTAMP:
                if (taskName == null) {
                    return null;
                }
                return appendSuffix(taskName + RESULT_NAME_SEPARATOR + timeStamp, suffix);

            case REPORTTYPE_TIMESTAMP:
                if (reportType == null) {
                    return null;
                }
                return appendSuffix(reportType + RESULT_NAME_SEPARATOR + timeStamp, suffix);

            case REPORTTYPE:
            case DATE_F_REPORTTYPE:
                if (reportType == null) {
                    return null;
                }
                return appendSuffix(reportType, suffix);

            case TASKNAME:
            case DATE_F_TASKNAME:
                if (taskName == null) {
                    return null;
                }
                return appendSuffix(taskName, suffix);

            case REPORTTYPE_F:
            case TASKNAME_F:
                return appendSuffix(FIRST_INDEX_FILENAME, suffix);

            default:
                return null;
        }
    }

    /**
     * Returns current time based on XoaSystemTime or in case that is not
     * possible local time.
     * 
     * @return current time based on XoaSystemTime or in case that is not
     *         possible local time
     */
    private Date getCurrentTime() {
        Calendar currentTime = XoaSystemTime.getCalendar();
        if (currentTime == null) {
            currentTime = Calendar.getInstance();
        }
        return currentTime.getTime();
    }

    /**
     * Returns parameter value looked by the given property ID. Null is returned
     * in case that parameter doesn't exist or its value hasn't expected type.
     * 
     * @param propertyId
     *            property ID of the requested value
     * @return parameter value looked by the given property ID
     */
    private String getStringValue(IProperty<String> propertyId) {
        IProperty<?> propertyWithValue = parameter.getParameterValue(propertyId);
        if (propertyWithValue == null) {
            return null;
        }
        Object valueObject = propertyWithValue.getValue();
        if (!(valueObject instanceof String)) {
            return null;
        }
        return (String) valueObject;
    }

    /**
     * Marks this task as failed.
     * 
     * @param description
     *            task failed description
     */
    private void markTaskAsFailed(String description) {
        logger.error("The SaveToFolder task id=" + getResourceId() + " failed. Description: " + description);
        completedTaskState = CompletedTaskStateEnum.Failed;
        completedTaskStateDescription = description;
    }

    // ********************* STATIC UTILS ********************* \\

    /**
     * Validates that path exists, is accessible and writable using the
     * authentication credentials if provided.
     * 
     * @param storagePath
     *            storage path to validate
     * @param authEnabled
     *            is authentication enabled
     * @param authLogin
     *            destination path authentication login or null
     * @param authPassword
     *            destination path authentication password or null
     * @return path validation result key, the ok key if all checks succeed
     */
    public static String validatePath(String storagePath, boolean authEnabled, String authLogin, String authPassword) {
        // If authentication is used, try to read directory from the SMB
        // server
        if (authEnabled) {
            SmbFile smbFile;
            try {
                String smbPath = convertStoragePathToSmbPath(storagePath);
                if (smbPath == null) {
                    return "app.reportext.central.business.notification.path.incorrect";
                }
                NtlmPasswordAuthentication auth = createNtlmPasswordAuthentication(authLogin, authPassword);
                smbFile = new SmbFile(smbPath, auth);
                if (!smbFile.isDirectory()) {
                    return "app.reportext.central.business.notification.cannot.read.from.path";
                }
                smbFile.listFiles();
            } catch (MalformedURLException e) {
                logger.error("Validation path error", e);
                return "app.reportext.central.business.notification.path.incorrect";
            } catch (SmbAuthException e) {
                logger.error("Validation path error", e);
                return "app.reportext.central.business.notification.authentication.exception";
            } catch (SmbException e) {
                logger.error("Validation path error", e);
                if (e.getRootCause() instanceof UnknownHostException) {
                    return "app.reportext.central.business.notification.path.incorrect";
                }
                return "app.reportext.central.business.notification.cannot.read.from.path";
            }

            // try to write test directory and test file on the SMB
            // server
            try {

                SmbFile tempDir = new SmbFile(smbFile, UUID.randomUUID().toString() + "/");
                tempDir.mkdir();
                tempDir.setReadWrite();

                SmbFile tempFile = new SmbFile(tempDir, UUID.randomUUID().toString());
                tempFile.createNewFile();
                tempFile.delete();

                tempDir.delete();

                return "app.reportext.central.business.notification.ok";
            } catch (SmbAuthException e) {
                logger.error("Validation path error", e);
                return "app.reportext.central.business.notification.authentication.exception";
            } catch (SmbException e) {
                logger.error("Validation path error", e);
                return "app.reportext.central.business.notification.cannot.write.to.path";
            } catch (MalformedURLException e) {
                logger.error("Validation path error", e);
                return "app.reportext.central.business.notification.path.incorrect";
            } catch (UnknownHostException e) {
                logger.error("Validation path error", e);
                return "app.reportext.central.business.notification.path.incorrect";
            }
        } else {
            // Authentication is disabled -> checking path using java API
            File file = new File(storagePath);

            // Checking that path exists and is directory
            if (!file.isDirectory()) {
                return "app.reportext.central.business.notification.path.incorrect";
            }

            // Checking that path is readable and writable
            if (!file.canRead()) {
                return "app.reportext.central.business.notification.cannot.read.from.path";
            }

            File testFile = null;
            try {
                if (!file.canWrite()) {
                    return "app.reportext.central.business.notification.cannot.write.to.path";
                }

                // Performing the test write to the current destination path
                testFile = new File(file, UUID.randomUUID().toString());
                FileUtils.touch(testFile);
                boolean deleted = testFile.delete();
                if (deleted) {
                    return "app.reportext.central.business.notification.ok";
                } else {
                    return "app.reportext.central.business.notification.cannot.write.to.path";
                }
            } catch (IOException e) {
                logger.error("Validation path error", e);
                return "app.reportext.central.business.notification.cannot.write.to.path";
            } finally {
                FileUtils.deleteQuietly(testFile);
            }
        }
    }

    /**
     * Creates new NtlmPasswordAuthentication instance.
     * 
     * @param authLogin
     *            destination path authentication login or null
     * @param authPassword
     *            destination path authentication password or null
     * @return new NtlmPasswordAuthentication instance
     */
    private static NtlmPasswordAuthentication createNtlmPasswordAuthentication(String authLogin, String authPassword) {
        return new NtlmPasswordAuthentication(null, authLogin, authPassword);
    }

    /**
     * Converts storage path from
     * {@link ISaveToFolderNotificationService#STORAGE_PATH_PROPERTY} to SMB
     * compatible path. Returns null if conversion isn't possible -> the path
     * isn't SMB compatible.
     * 
     * @param storagePath
     *            the path to convert
     * @return converted path in smb format
     */
    private static String convertStoragePathToSmbPath(String storagePath) {
        if (storagePath == null) {
            return null;
        }
        if (storagePath.startsWith("smb://")) {
            if (storagePath.endsWith("/")) {
                return storagePath;
            } else {
                return storagePath + "/";
            }
        }

        if (storagePath.startsWith("\\")) {
            // Windows path, remove double slash at the beginning
            String convertedPath = storagePath.substring(2);
            convertedPath = convertedPath.replace('\\', '/');
            if (!convertedPath.endsWith("/")) {
                convertedPath += "/";
            }
            return "smb://" + convertedPath;
        }
        return null;
    }

}
