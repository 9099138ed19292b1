// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.spi.types;

import net.xoaframework.ext.types.AbstractBaseException;
import net.xoaframework.messagecode.IMessageCode;

/** Stored bytes could not be turned back into an object. */
public class DeserializerException extends AbstractBaseException {

    private static final long serialVersionUID = 1L;

    public enum DeserializerExceptionCode {
        Unknown, InvalidParameterValue
    }

    private final transient IMessageCode messageCode;

    public DeserializerException(IMessageCode messageCode, DeserializerExceptionCode code, String message) {
        super(message);
        this.messageCode = messageCode;
    }

    public DeserializerException(IMessageCode messageCode, DeserializerExceptionCode code, Throwable cause) {
        super(cause);
        this.messageCode = messageCode;
    }

    public IMessageCode getMessageCode() {
        return messageCode;
    }
}
