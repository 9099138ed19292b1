/*
 * Holds the string message codes for save-to-folder notification results: one for success, and
 * others for an internal error, path problems and an authentication failure.
 */
package com.samsung.solution.app.reports.central.business.notification;

/**
 * Message codes of the save to folder notification
 *
 */
public interface ISaveToFolderMessageCodes {
    
    /**
     * Every key shares one dotted prefix, and the string itself is the code, so changing a value
     * changes what any consumer of that code receives.
     */
    public static final String INTERNAL_ERROR = "app.reportext.central.business.notification.internal.error";
    public static final String PATH_INCORRECT = "app.reportext.central.business.notification.path.incorrect";
    public static final String CANNOT_READ_FROM_PATH = "app.reportext.central.business.notification.cannot.read.from.path";
    public static final String CANNOT_WRITE_TO_PATH = "app.reportext.central.business.notification.cannot.write.to.path";
    public static final String AUTHENTICATION_EXCEPTION = "app.reportext.central.business.notification.authentication.exception";
    public static final String OK = "app.reportext.central.business.notification.ok";
    
}
