package com.samsung.solution.app.reports.common.localapi.notification;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;
import net.xoaframework.notification.INotificationService;

/**
 * The notification that saves a generated report into a local folder or an SMB share: the
 * parameters it reads and the configured file-name pattern and file-exists action.
 */
public interface ISaveToFolderNotificationService extends INotificationService {

    /** The algorithm of this notification; generated task names start with it. */
    String ALGORITHM = "SaveToFolder";

    String TASK_TYPE = "SaveToFolderNotification";

    /** Whether the report is saved at all ("true" saves). */
    IProperty<Boolean> STORAGE_ENABLED_PROPERTY = new PropertyImpl<Boolean>("app.reportext.notification.storage.enabled");

    /** Which generated report file is saved: a {@link ReportFileExtension} name. */
    IProperty<String> FILE_EXTENSION_PROPERTY = new PropertyImpl<String>("app.reportext.notification.file.extension");

    /** The destination folder: a local path, or with authentication smb://host/share/dir or \\host\share\dir. */
    IProperty<String> STORAGE_PATH_PROPERTY = new PropertyImpl<String>("app.reportext.notification.storage.path");

    /** Whether the destination is an SMB share reached with the login and password below. */
    IProperty<Boolean> STORAGE_AUTHENTICATION_ENABLED_PROPERTY = new PropertyImpl<Boolean>(
            "app.reportext.notification.storage.authentication.enabled");

    IProperty<String> STORAGE_AUTHENTICATION_LOGIN_PROPERTY = new PropertyImpl<String>(
            "app.reportext.notification.storage.authentication.login");

    IProperty<String> STORAGE_AUTHENTICATION_PASSWORD_PROPERTY = new PropertyImpl<String>(
            "app.reportext.notification.storage.authentication.password");

    /** What to do when the destination file already exists. */
    enum FileExistsAction {
        RENAME, OVERWRITE, CANCEL
    }

    /** The destination file's name and sub-folder: _F_ names a sub-folder (date, report type or task name). */
    enum FileNamePattern {
        TIMESTAMP, TASKNAME_TIMESTAMP, REPORTTYPE_TIMESTAMP, REPORTTYPE, TASKNAME, DATE_F_REPORTTYPE, DATE_F_TASKNAME,
        REPORTTYPE_F, REPORTTYPE_F_TIMESTAMP, TASKNAME_F_TIMESTAMP, TASKNAME_F
    }

    /** The generated report files a report can be saved as. */
    enum ReportFileExtension {
        CSV, PDF, XML
    }
}
