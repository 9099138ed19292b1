// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.scheduler;

import net.xoaframework.ext.types.AbstractBaseException;
import net.xoaframework.messagecode.IMessageCode;

/** A task factory could not make a task from its parameters. */
public class TaskFactoryException extends AbstractBaseException {

    private static final long serialVersionUID = 1L;

    public enum TaskFactoryExceptionCode {
        Unknown, InvalidTaskProperties
    }

    private final transient IMessageCode messageCode;

    public TaskFactoryException(IMessageCode messageCode, TaskFactoryExceptionCode code) {
        this(messageCode, code, null, null);
    }

    public TaskFactoryException(IMessageCode messageCode, TaskFactoryExceptionCode code, String message, Throwable cause) {
        super(message, cause);
        this.messageCode = messageCode;
    }

    public IMessageCode getMessageCode() {
        return messageCode;
    }
}
