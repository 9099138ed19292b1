// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.provisioning;

import net.xoaframework.ext.types.AbstractBaseException;

/** A data provisioning step (e.g. a clean-up) failed. */
public class DataProvisioningException extends AbstractBaseException {

    private static final long serialVersionUID = 1L;

    public DataProvisioningException(String message, Throwable cause) {
        super(message, cause);
    }
}
