// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.ext.types;

/** A parameter bag was given a property it does not support. */
public class InvalidParameterException extends AbstractBaseException {

    private static final long serialVersionUID = 1L;

    public InvalidParameterException(String message) {
        super(message);
    }
}
