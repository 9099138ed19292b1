// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.notification;

import net.xoaframework.messagecode.IMessageCode;

/** A notification could not be scheduled or sent. */
public class NotificationException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum NotificationExceptionCode {
        Unknown
    }

    public NotificationException(IMessageCode messageCode, NotificationExceptionCode code, String message) {
        this(messageCode, code, message, null);
    }

    public NotificationException(IMessageCode messageCode, NotificationExceptionCode code, String message,
            Throwable cause) {
        super(message, cause);
    }
}
