// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.ext.types;

/** Base of the host's checked exceptions. */
public abstract class AbstractBaseException extends Exception {

    private static final long serialVersionUID = 1L;

    protected AbstractBaseException() {
    }

    protected AbstractBaseException(String message) {
        super(message);
    }

    protected AbstractBaseException(String message, Throwable cause) {
        super(message, cause);
    }

    protected AbstractBaseException(Throwable cause) {
        super(cause);
    }
}
