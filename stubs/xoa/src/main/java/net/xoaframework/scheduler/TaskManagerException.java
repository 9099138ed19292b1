// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.scheduler;

import net.xoaframework.ext.types.AbstractBaseException;
import net.xoaframework.messagecode.IMessageCode;

/** The task manager could not start, run or wait for a task. */
public class TaskManagerException extends AbstractBaseException {

    private static final long serialVersionUID = 1L;

    private final transient IMessageCode messageCode;

    public TaskManagerException(IMessageCode messageCode, String message, Throwable cause) {
        super(message, cause);
        this.messageCode = messageCode;
    }

    public IMessageCode getMessageCode() {
        return messageCode;
    }
}
